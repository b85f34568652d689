/*
 * Extends BleBaseCallback with read hooks: the bytes read on success, or a BleException on
 * failure.
 */
package com.lanrinex.typulse.pulse.fastble.callback;

import com.lanrinex.typulse.pulse.fastble.exception.BleException;

/**
 * Read Callback Listener
 */
public abstract class BleReadCallback extends BleBaseCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
