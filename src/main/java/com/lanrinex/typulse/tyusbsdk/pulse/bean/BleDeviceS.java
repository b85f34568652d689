/*
 * Serializable holder for one selection flag, false by default.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import java.io.Serializable;

public class BleDeviceS implements Serializable{
    public boolean selected;
}
