package com.lanrinex.typulse.zhimai.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrinex.typulse.R;
import com.lanrinex.typulse.pulse.fastble.BleManager;
import com.lanrinex.typulse.pulse.fastble.callback.BleGattCallback;
import com.lanrinex.typulse.pulse.fastble.callback.BleScanCallback;
import com.lanrinex.typulse.pulse.fastble.data.BleDevice;
import com.lanrinex.typulse.pulse.fastble.exception.BleException;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.DeviceAdapter;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.SuccessActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.OnClickNoDoubleListener;
import com.lanrinex.typulse.tyusbsdk.pulse.util.ToastUtil;
import com.lanrinex.typulse.zhimai.ui.activity.measure.BleMeasureFlowActivity;
import com.weldelio.bean.BleDeviceD;
import com.weldelio.ble.BatteryEvent;
import com.weldelio.ble.BleController;
import com.weldelio.ble.BleEvent;
import com.weldelio.ble.IDeviceInterface;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙脉诊仪测量首页：扫描并选择设备，选左手或右手后连接设备并开始测量，测量完成后打开报告页
 */
public class MeasureMainActivity extends BleStateActivity implements IDeviceInterface {
    private static final int REQUEST_SCAN = 1;
    private static final int REQUEST_MEASURE = 2;
    ImageView mIvBack;
    TextView mTvScan;
    RecyclerView mRvDevice;
    TextView mTvLeft;
    TextView mTvRight;
    TextView mTvSkip;
    private DeviceAdapter mDeviceAdapter;

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_ble_main_measure;
    }

    @Override
    protected void init() {
        super.init();
        mIvBack = findViewById(R.id.iv_back);
        mTvScan = findViewById(R.id.tv_scan);
        mRvDevice = findViewById(R.id.rv_device);
        mTvLeft = findViewById(R.id.tv_left);
        mTvRight = findViewById(R.id.tv_right);
        mTvSkip = findViewById(R.id.tv_skip);
        mDeviceAdapter = new DeviceAdapter();
        mDeviceAdapter.setRecycler(mRvDevice);
        mRvDevice.setLayoutManager(new LinearLayoutManager(this));
        mRvDevice.setAdapter(mDeviceAdapter);

        BleController.getInstance().init(getApplication());
        BleController.getInstance().setUuid(LanrinexManager.getInstance().getUid());
        BleController.getInstance().setIBLEInterface(this);
        initClick();
        getToken();
    }

    private void initClick() {
        mIvBack.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        mTvScan.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                scan();
            }
        });
        mTvLeft.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                measure(BleController.HAND_LEFT);
            }
        });
        mTvRight.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                measure(BleController.HAND_RIGHT);
            }
        });
        mTvSkip.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                skip();
            }
        });
    }

    private void skip() {
        LanrinexManager.getInstance().clearMeasure();
        if (LanrinexManager.getInstance().getSkipInterface() != null)
            LanrinexManager.getInstance().getSkipInterface().onSkip();
        finish();
    }

    /**
     * SDK 会话：保存测量结果时放在 Authorization 头里
     */
    private void getToken() {
        HttpUtil.getInstance().getRequestQueue(this).check(new HttpImpl<String>() {
            @Override
            public void showResponse(String response) {
                HttpUtil.AuthorizationValue = response;
            }

            @Override
            public void showError(String err) {
                DialogTipUtil.showSelectDialog(MeasureMainActivity.this, getString(R.string.dialog_tip_tip), getString(R.string.measure_skip_tip_1), R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        skip();
                    }

                    @Override
                    public void rightClick() {
                        getToken();
                    }
                });
            }
        });
    }

    private void scan() {
        // Android 12 起扫描、连接要蓝牙权限，之前要定位权限
        String[] needed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        ArrayList<String> permissions = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (!permissions.isEmpty()) {
            popupPermissionTip(permissions, R.string.permission_ble, REQUEST_SCAN);
            return;
        }
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (!success) {
                    ToastUtil.show(MeasureMainActivity.this, getString(R.string.ble_open_tip));
                    return;
                }
                mDeviceAdapter.getData().clear();
                mDeviceAdapter.setPosition(-1);
                mDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanning(BleDevice result) {
                BleDeviceD device = new BleDeviceD();
                device.mDevice = result;
                mDeviceAdapter.addData(device);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }
        });
    }

    @Override
    protected void onPermissionGet(int requestCode) {
        scan();
    }

    /**
     * 连接选中的设备（已连接则直接开始），设定测量手后进入测量
     */
    private void measure(int hand) {
        if (mDeviceAdapter.getPosition() == -1) {
            ToastUtil.show(this, getString(R.string.ble_choose_device));
            return;
        }
        BleDevice bleDevice = ((BleDeviceD) mDeviceAdapter.getData().get(mDeviceAdapter.getPosition())).mDevice;
        BleController.getInstance().setHand(hand);
        if (BleManager.getInstance().isConnected(bleDevice)) {
            toMeasure();
            return;
        }
        BleManager.getInstance().cancelScan();
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                LogUtil.w(TAG, "onConnectFail:" + exception);
                ToastUtil.show(MeasureMainActivity.this, getString(R.string.ble_connect_failed));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                BleController.getInstance().setBleDevice(bleDevice);
                BleController.getInstance().setConnected(true);
                LanrinexManager.getInstance().setDeviceName(bleDevice.getName());
                LanrinexManager.getInstance().setDeviceId(bleDevice.getMac());
                BleController.getInstance().getVersion();
                BleController.getInstance().getStatus();
                toMeasure();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                BleController.getInstance().setConnected(false);
                // 主动断开（回收）时不提示
                if (!isActiveDisConnected) {
                    EventBus.getDefault().post(new BleEvent(BleEvent.TYPE_DISCONNECT));
                }
            }
        });
    }

    private void toMeasure() {
        Intent intent = new Intent(this, BleMeasureFlowActivity.class);
        intent.putExtra("screen_orientation", getIntent().getIntExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        startActivityForResult(intent, REQUEST_MEASURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 测量页结束时总是 RESULT_OK（取消除外），报告页按本次上传用的测量id查询
        if (requestCode == REQUEST_MEASURE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, SuccessActivity.class);
            intent.putExtra("measureId", BleController.getInstance().getUuid());
            intent.putExtra("screen_orientation", getIntent().getIntExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
            startActivity(intent);
        }
    }

    @Override
    public void onStatus(int status, int battery) {
        LogUtil.w(TAG, "status:" + status + ",battery:" + battery);
    }

    @Override
    public void onLowPowerNotify(int battery) {
        EventBus.getDefault().post(new BatteryEvent(battery));
    }

    @Override
    public void onInitSensorFailed() {
        EventBus.getDefault().post(new BleEvent(BleEvent.TYPE_SENSOR_ERROR));
    }

    @Override
    public void onVersion(int hardware, int firmware, int data, int channel) {
        LanrinexManager.getInstance().setHardware_version(String.valueOf(hardware));
        LanrinexManager.getInstance().setFirmware_version(String.valueOf(firmware));
    }
}
