package com.lanrinex.typulse.zhimai.ui.activity;

import com.lanrinex.typulse.R;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.BaseActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.ToastUtil;
import com.weldelio.ble.BatteryEvent;
import com.weldelio.ble.BleEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 蓝牙页面基类：设备断开或传感器故障时提示并关闭页面，电量低时提示
 */
public abstract class BleStateActivity extends BaseActivity {

    @Override
    protected void init() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleEvent(BleEvent event) {
        int tip = event.type == BleEvent.TYPE_SENSOR_ERROR ? R.string.ble_sensor_error_tip : R.string.ble_disconnect_tip;
        DialogTipUtil.showIKnow(this, getString(tip), text -> {
            otherAction();
            finish();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryEvent(BatteryEvent event) {
        ToastUtil.show(this, getString(R.string.ble_low_battery, event.battery));
    }

    /**
     * 设备断开或传感器故障、页面关闭前子类要做的事
     */
    protected void otherAction() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
