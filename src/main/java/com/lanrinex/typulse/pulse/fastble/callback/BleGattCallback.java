/*
 * Abstract BluetoothGattCallback that adds connection lifecycle hooks: the start of a connect
 * attempt, failure with a BleException, success with the BluetoothGatt and status, and
 * disconnection.
 */
package com.lanrinex.typulse.pulse.fastble.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Build;

import com.lanrinex.typulse.pulse.fastble.data.BleDevice;
import com.lanrinex.typulse.pulse.fastble.exception.BleException;

/**
 * Gatt Callback Listener
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BleGattCallback extends BluetoothGattCallback {

    /**
     * Takes no arguments, so an implementation learns which device is involved only from the later
     * success, failure or disconnect hook.
     */
    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
