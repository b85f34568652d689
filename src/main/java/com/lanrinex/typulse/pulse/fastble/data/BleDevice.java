package com.lanrinex.typulse.pulse.fastble.data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * 扫描到的蓝牙设备
 */
@SuppressLint("MissingPermission")
public class BleDevice implements Serializable {

    /**
     * BluetoothDevice is Parcelable, not Serializable, so only the mac is written; reading the
     * object back looks the device up again by its mac.
     */
    private transient BluetoothDevice mDevice;
    private String mMac;

    public BleDevice(BluetoothDevice device) {
        mDevice = device;
        mMac = device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getName() {
        return mDevice.getName();
    }

    public String getMac() {
        return mMac;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mMac);
    }
}
