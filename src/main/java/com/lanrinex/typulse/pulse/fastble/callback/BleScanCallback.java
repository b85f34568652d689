/*
 * Scan listener whose onLeScan is an empty default to override; onScanFinished receives every
 * found device as a list.
 */
package com.lanrinex.typulse.pulse.fastble.callback;

import com.lanrinex.typulse.pulse.fastble.data.BleDevice;

import java.util.List;

/**
 * ble封装类
 */
public abstract class BleScanCallback implements BleScanPresenterImp {

    public void onLeScan(BleDevice bleDevice) {

    }

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
