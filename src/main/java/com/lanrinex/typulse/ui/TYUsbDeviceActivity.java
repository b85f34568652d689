/*
 * Runs one timed, simulated measurement and reports its average heart rate. onCreate must run
 * first, since it creates the main-thread handler and USB service and writes the CSV header.
 * startMeasure starts a Timer that feeds random readings into onReceiveMaiData every 100 ms and
 * posts a 30-second timeout. Either the timeout or onDestroy calls stopMeasure, which averages the
 * kept heart rates and posts the result to the ResultListener held by
 * com.lanrinex.typulse.LanrinexManager. recentData and csvData are shared between the Timer thread
 * and the main thread, so the methods that touch them are synchronized.
 */
package com.lanrinex.typulse.ui;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrinex.typulse.ResultListener;
import com.lanrinex.typulse.LanrinexManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TY USB设备管理Activity
 * 负责USB设备的检测、数据接收和管理
 */
public class TYUsbDeviceActivity extends Activity {

    private static final String TAG = "TYUsbDeviceActivity";

    // USB管理
    private UsbManager usbManager;
    /**
     * Set only when a scan finds a match and never cleared here, so a later scan without a match
     * keeps the earlier device and logs no warning.
     */
    private UsbDevice connectedDevice;

    // 数据存储
    private List<Integer> recentData = new ArrayList<>();
    /**
     * Unlike recentData, startMeasure does not clear this, so rows from repeated measurements pile
     * up after the single header.
     */
    private StringBuilder csvData = new StringBuilder();

    // 测量状态
    private boolean isMeasuring = false;
    /**
     * Start timestamp; it feeds both the measurement ID and the report's duration.
     */
    private long measureTime = 0;

    // 定时器
    private Timer measureTimer;
    // 本次测量的超时任务，停止测量时移除
    private Runnable measureTimeout;

    // Handler
    private Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化组件
        mainHandler = new Handler(Looper.getMainLooper());
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        Log.d(TAG, "TYUsbDeviceActivity创建");

        // 初始化CSV头部
        csvData.append("时间戳,心率数据,血压数据,血氧数据\n");
    }

    /**
     * 检查USB设备连接状态
     */
    protected void checkUsbConnection() {
        // 检查是否有目标USB设备连接
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        for (UsbDevice device : deviceList.values()) {
            Log.d(TAG, "发现USB设备: " + device.getDeviceName() +
                  ", VID: " + device.getVendorId() +
                  ", PID: " + device.getProductId());

            // 根据VID/PID识别目标设备
            if (device.getVendorId() == 1234 && device.getProductId() == 5678) {
                connectedDevice = device;
                Log.d(TAG, "找到目标USB设备");
                break;
            }
        }

        if (connectedDevice == null) {
            Log.w(TAG, "未找到目标USB设备");
        }
    }

    /**
     * 开始测量
     */
    protected void startMeasure() {
        // Without this guard, a second call would start another Timer and replace measureTimeout,
        // leaving the first timeout impossible to remove.
        if (isMeasuring) {
            Log.w(TAG, "测量已在进行中");
            return;
        }

        isMeasuring = true;
        measureTime = System.currentTimeMillis();
        recentData.clear();

        Log.d(TAG, "开始测量");

        // 启动定时数据接收
        measureTimer = new Timer();
        // Delay 0 gives a first sample at once on the Timer's own thread; over 30 s that is about
        // 300 samples, of which recentData keeps the last 100.
        measureTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // 模拟数据接收
                simulateDataReceive();
            }
        }, 0, 100); // 每100ms接收一次数据

        // 设置测量超时（30秒）
        measureTimeout = () -> {
            // stopMeasure removes this task, so it only ever stops the measurement that posted it.
            stopMeasure();
        };
        // Runs on the main looper, so the automatic stop happens on the main thread.
        mainHandler.postDelayed(measureTimeout, 30000);
    }

    /**
     * 模拟数据接收
     */
    private void simulateDataReceive() {
        // 模拟生成测量数据
        int heartRate = 60 + (int)(Math.random() * 40); // 60-99 BPM
        // Math.random() is below 1, so the top value is 110 + 29 = 139.
        int bloodPressureSystolic = 110 + (int)(Math.random() * 30); // 110-139
        int bloodPressureDiastolic = 70 + (int)(Math.random() * 20); // 70-89
        int bloodOxygen = 95 + (int)(Math.random() * 5); // 95-99%

        // 处理接收到的数据
        onReceiveMaiData(heartRate, bloodPressureSystolic, bloodPressureDiastolic, bloodOxygen);
    }

    /**
     * 接收迈脉数据。在定时器线程上运行，与主线程上的 calculateFinalResult 互斥
     */
    protected synchronized void onReceiveMaiData(int heartRate, int bloodPressureSystolic,
                                  int bloodPressureDiastolic, int bloodOxygen) {
        // 添加到最近数据列表
        recentData.add(heartRate);

        // 只保留最近100个数据点
        if (recentData.size() > 100) {
            // Keeps a sliding window: the 101st sample pushes out the oldest.
            recentData.remove(0);
        }

        // 记录到CSV数据
        long currentTime = System.currentTimeMillis();
        csvData.append(currentTime).append(",")
               .append(heartRate).append(",")
               .append(bloodPressureSystolic).append("/").append(bloodPressureDiastolic).append(",")
               .append(bloodOxygen).append("\n");

        Log.d(TAG, "接收数据 - 心率: " + heartRate +
              ", 血压: " + bloodPressureSystolic + "/" + bloodPressureDiastolic +
              ", 血氧: " + bloodOxygen);
    }

    /**
     * 停止测量
     */
    protected void stopMeasure() {
        // Makes repeated stops harmless, for example a timeout followed by onDestroy.
        if (!isMeasuring) {
            return;
        }

        isMeasuring = false;
        // An early stop must drop the pending 30-second task, or it would later stop a newer
        // measurement.
        mainHandler.removeCallbacks(measureTimeout);

        if (measureTimer != null) {
            // Cancel does not interrupt a task that is already running, so one more sample may
            // still arrive; the synchronized methods keep it from overlapping the averaging.
            measureTimer.cancel();
            measureTimer = null;
        }

        Log.d(TAG, "停止测量");

        // 计算最终结果
        calculateFinalResult();
    }

    /**
     * 计算最终测量结果
     */
    private synchronized void calculateFinalResult() {
        // A stop before the first sample produces no result callback.
        if (recentData.isEmpty()) {
            Log.w(TAG, "没有测量数据");
            return;
        }

        // 计算平均心率
        int totalHeartRate = 0;
        for (int hr : recentData) {
            totalHeartRate += hr;
        }
        // Integer division truncates: 7450 over 100 samples gives 74.
        int avgHeartRate = totalHeartRate / recentData.size();

        // 生成测量ID
        String pulseId = "MEASURE_" + measureTime;

        // 生成报告数据
        String pulseReport = generateReportData(avgHeartRate);

        Log.d(TAG, "测量完成 - 平均心率: " + avgHeartRate + ", 测量ID: " + pulseId);

        uploadCSV();

        // 调用结果回调
        ResultListener listener = LanrinexManager.getInstance().getResultListener();
        // The listener is read only at completion; if none is set, the result is dropped.
        if (listener != null) {
            mainHandler.post(() -> {
                listener.onResult(String.valueOf(avgHeartRate), pulseId, pulseReport);
            });
        }
    }

    /**
     * 生成报告数据
     */
    private String generateReportData(int avgHeartRate) {
        Map<String, Object> report = new HashMap<>();
        report.put("avgHeartRate", avgHeartRate);
        report.put("measureTime", measureTime);
        report.put("duration", System.currentTimeMillis() - measureTime);
        report.put("dataPoints", recentData.size());
        // Both bounds are exclusive, so exactly 120 is rated "一般".
        report.put("quality", avgHeartRate > 50 && avgHeartRate < 120 ? "良好" : "一般");

        // HashMap.toString yields "{key=value, ...}" in no fixed key order.
        return report.toString();
    }

    /**
     * 记录CSV数据大小（不做实际上传）
     */
    private void uploadCSV() {
        Log.d(TAG, "上传CSV数据，大小: " + csvData.length() + " 字符");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread and removes the timeout when the activity goes away, and still
        // reports a result if samples exist.
        stopMeasure();
        Log.d(TAG, "TYUsbDeviceActivity销毁");
    }
}
