/*
 * Serializable BleDeviceS that adds a public selection flag and a public BleDevice reference.
 */
package com.weldelio.bean;

import com.lanrinex.typulse.pulse.fastble.data.BleDevice;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.BleDeviceS;

import java.io.Serializable;

public class BleDeviceD extends BleDeviceS implements Serializable {

    public boolean selected;

    public BleDevice mDevice;
}
