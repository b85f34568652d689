/*
 * Extends BleBaseCallback with MTU hooks: failure with a BleException, or the new MTU value as an
 * int.
 */
package com.lanrinex.typulse.pulse.fastble.callback;

import com.lanrinex.typulse.pulse.fastble.exception.BleException;

/**
 * Change MTU callback
 */
public abstract class BleMtuChangedCallback extends BleBaseCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
