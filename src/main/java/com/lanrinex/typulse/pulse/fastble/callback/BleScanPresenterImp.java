/*
 * Scan hooks shared by both scan callbacks: whether starting succeeded, and each device found.
 */
package com.lanrinex.typulse.pulse.fastble.callback;

import com.lanrinex.typulse.pulse.fastble.data.BleDevice;

/**
 * Scan callback
 */
public interface BleScanPresenterImp {

    void onScanStarted(boolean success);

    void onScanning(BleDevice result);
}
