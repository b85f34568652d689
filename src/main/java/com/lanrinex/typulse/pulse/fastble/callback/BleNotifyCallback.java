/*
 * Extends BleBaseCallback with notify hooks: one for success, one for failure with a BleException,
 * and one that receives changed characteristic bytes.
 */
package com.lanrinex.typulse.pulse.fastble.callback;

import com.lanrinex.typulse.pulse.fastble.exception.BleException;

/**
 * Notify Callback Listener
 */
public abstract class BleNotifyCallback extends BleBaseCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
