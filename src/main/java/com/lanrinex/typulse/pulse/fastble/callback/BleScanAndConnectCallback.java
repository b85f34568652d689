/*
 * Joins the GATT connection hooks with the scan hooks; onLeScan is an empty default, and
 * onScanFinished receives a single BleDevice.
 */
package com.lanrinex.typulse.pulse.fastble.callback;

import com.lanrinex.typulse.pulse.fastble.data.BleDevice;

/**
 * ble封装类
 */
public abstract class BleScanAndConnectCallback extends BleGattCallback implements BleScanPresenterImp {

    public void onLeScan(BleDevice bleDevice) {

    }

    public abstract void onScanFinished(BleDevice scanResult);
}
