/*
 * Entry screen for a measurement. init stores the ANDROID_ID in LanrinexManager, wires the buttons
 * and requests a token. A successful token check puts the response into
 * HttpUtil.AuthorizationValue and asks for storage write permission if it is missing; a failed
 * check offers to skip or retry. The scan button connects the default device and, on success,
 * opens MeasureHandsActivity with the device name. The skip button clears measurement state and
 * notifies the skip interface. Back presses are ignored, so the back key does not close this
 * screen.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lanrinex.typulse.R;
import com.lanrinex.typulse.tyusbsdk.TYDeviceConnectCallback;
import com.lanrinex.typulse.tyusbsdk.TYError;
import com.lanrinex.typulse.tyusbsdk.TYUsbDeviceActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.OnClickNoDoubleListener;

// 测量页面
public class MainMeasureActivity extends TYUsbDeviceActivity {
    ImageView mIvFinish;
    ImageView mIvLogo;
    ImageView mIvScan;
    TextView mTvSkip;

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_main_measure;
    }

    @Override
    protected void init() {
        mIvFinish = findViewById(R.id.iv_finish);
        mIvLogo = findViewById(R.id.iv_logo);
        mIvScan = findViewById(R.id.tv_scan);
        mTvSkip = findViewById(R.id.tv_skip);

        // ANDROID_ID is stored in LanrinexManager as the device id.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        LanrinexManager.getInstance().setDeviceId(androidId);
        // Clicks are wired before the token request, so the buttons respond while it is pending.
        initClick();
        getToken();
    }

    private void initClick() {
        mIvLogo.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(MainMeasureActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });


        mIvFinish.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        mIvScan.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                connectUSBMaiDevice();
            }
        });
        mTvSkip.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                LanrinexManager.getInstance().clearMeasure();
                // The skip interface may be unset; clearing happens regardless, and this screen
                // stays open, unlike the dialog's skip, which also finishes it.
                if (LanrinexManager.getInstance().getSkipInterface() != null)
                    LanrinexManager.getInstance().getSkipInterface().onSkip();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    private void connectUSBMaiDevice() {
        // connectDefaultTYDevice comes from TYUsbDeviceActivity; its callback reports either the
        // connected device name or a TYError.
        connectDefaultTYDevice(new TYDeviceConnectCallback() {
            @Override
            public void deviceConnectedSuccessCallback(String deviceName) {
                Toast.makeText(MainMeasureActivity.this, "已连接设备" + deviceName, Toast.LENGTH_SHORT).show();
                // The device name goes both to LanrinexManager and into the intent extra for
                // MeasureHandsActivity.
                LanrinexManager.getInstance().setDeviceName(deviceName);
                Intent intent = new Intent(MainMeasureActivity.this, MeasureHandsActivity.class);
                intent.putExtra("deviceName", deviceName);
                startActivity(intent);
            }

            @Override
            public void deviceConnectedFailureCallback(TYError error) {
                // Only these three errors produce a toast; any other TYError value shows nothing.
                if (error == TYError.NONE_USB_DEVICES) {
                    Toast.makeText(MainMeasureActivity.this, "没有连接太一脉设备", Toast.LENGTH_SHORT).show();
                } else if (error == TYError.USB_AUTH_REJECTED) {
                    Toast.makeText(MainMeasureActivity.this, "您拒绝连接该设备", Toast.LENGTH_SHORT).show();
                } else if (error == TYError.DEVICE_ALREADY_CONNECTED) {
                    Toast.makeText(MainMeasureActivity.this, "您已连接该设备", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getToken() {
        // check is given an HttpImpl whose showResponse receives the token string.
        HttpUtil.getInstance().getRequestQueue(this).check(new HttpImpl<String>() {
            @Override
            public void showError(String err) {
                // The left button skips and finishes; the right button retries by calling getToken
                // again. Each retry registers a new callback, and the number of retries has no
                // limit.
                DialogTipUtil.showSelectDialog(MainMeasureActivity.this, getString(R.string.dialog_tip_tip), getString(R.string.measure_skip_tip_1), R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null)
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        MainMeasureActivity.this.finish();
                    }

                    @Override
                    public void rightClick() {
                        getToken();
                    }
                });
            }

            @Override
            public void showResponse(String response) {
                // The token is stored in a static field of HttpUtil, shared by every user of that
                // class.
                HttpUtil.AuthorizationValue = response;
                // Permission is checked only after a token succeeds, so a failed check never
                // prompts for storage.
                if (ActivityCompat.checkSelfPermission(MainMeasureActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 没有获取权限，弹出请求权限的弹窗
                    popupPermissionTip(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_2);
                }
            }
        });
    }

    /**
     * This does not call super, so any superclass handling of the result is skipped; a grant does
     * nothing further here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 被拒绝后再次提示；用户选了不再询问时系统不会再弹窗，不再提示
        if ((grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Any request code reaches this point; only the storage permission's result and
            // rationale state decide whether the tip is shown again.
            popupPermissionTip(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_2);
        }
    }

}
