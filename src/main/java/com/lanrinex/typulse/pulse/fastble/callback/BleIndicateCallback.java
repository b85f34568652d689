/*
 * Extends BleBaseCallback with indicate hooks: one for success, one for failure with a
 * BleException, and one that receives changed characteristic bytes.
 */
package com.lanrinex.typulse.pulse.fastble.callback;

import com.lanrinex.typulse.pulse.fastble.exception.BleException;

/**
 * Indicate Callback Listener
 */
public abstract class BleIndicateCallback extends BleBaseCallback {

    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
