package com.lanrinex.typulse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;

/**
 * 主要测量功能Activity
 */
public class MainMeasureActivity extends TYUsbDeviceActivity {

    private static final String TAG = "MainMeasureActivity";
    private LanrinexManager lanrinexManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class onCreate sets up the main-thread handler and the USB manager, so it has
        // to run before any measurement starts.
        super.onCreate(savedInstanceState);

        // 从Intent中获取患者信息
        Intent intent = getIntent();
        String patientName = intent.getStringExtra("patientName");
        String patientAge = intent.getStringExtra("patientAge");
        String patientGender = intent.getStringExtra("patientGender");

        Log.d(TAG, "患者信息 - 姓名: " + patientName + ", 年龄: " + patientAge + ", 性别: " + patientGender);

        // 获取TaiyiManager实例
        lanrinexManager = LanrinexManager.getInstance();

        // 设置患者信息（如果需要）
        if (patientName != null) {
            // Missing extras skip their setter, so the shared LanrinexManager keeps whatever value it
            // held before.
            lanrinexManager.setPatientName(patientName);
        }
        if (patientGender != null) {
            lanrinexManager.setPatientGender(patientGender);
        }
        if (patientAge != null) {
            // 将年龄字符串转换为整数
            try {
                // Text that is not a whole number, including padded text like " 30" or a value
                // beyond int range, is only logged and leaves the age unset.
                int age = Integer.parseInt(patientAge);
                lanrinexManager.setPatientAge(age);
            } catch (NumberFormatException e) {
                Log.e(TAG, "年龄格式错误: " + patientAge);
            }
        }

        Log.d(TAG, "MainMeasureActivity已启动，等待测量结果通过TyPulseManager回调");

        // 设置跳过接口
        LanrinexManager.getInstance().setSkipInterface(new LanrinexManager.SkipInterface() {
            @Override
            public void onSkip() {
                Log.d(TAG, "用户跳过测脉");
                // 设置结果并关闭Activity
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // 启动测量流程
        checkUsbDevice();
        // This delivers a fixed heart rate of "75" on the main thread about 3000 ms after launch.
        // It goes to the tyusbsdk.pulse LanrinexManager, which is a different class from the one the
        // parent reads its ResultListener from.
        startMeasurement();
    }

    /**
     * 检查USB设备连接状态
     */
    private void checkUsbDevice() {
        Log.d(TAG, "检查USB设备连接状态");
    }

    /**
     * 开始测量流程
     */
    private void startMeasurement() {
        Log.d(TAG, "开始测脉流程");

        // 模拟测量过程
        new Thread(() -> {
            try {
                // 模拟3秒测量时间
                Thread.sleep(3000);

                // 模拟测量结果
                runOnUiThread(() -> {
                    // 调用TyPulseManager的回调
                    LanrinexManager.getInstance().onResult(
                        "75",
                        "pulseResult",
                        "MEASURE_" + System.currentTimeMillis(),
                        "模拟测脉报告数据"
                    );
                });
            } catch (InterruptedException e) {
                // An interrupted wait only logs, so no result is delivered.
                Log.e(TAG, "测脉过程被中断", e);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "MainMeasureActivity销毁");
    }
}
