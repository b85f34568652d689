/*
 * Extends BleBaseCallback with RSSI hooks: the signal value as an int, or a BleException.
 */
package com.lanrinex.typulse.pulse.fastble.callback;

import com.lanrinex.typulse.pulse.fastble.exception.BleException;

/**
 * 连接信号
 */
public abstract class BleRssiCallback extends BleBaseCallback {

    public abstract void onRssiFailure(BleException exception);

    public abstract void onRssiSuccess(int rssi);
}
