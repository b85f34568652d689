/*
 * Reasons a USB connect attempt fails, handed to deviceConnectedFailureCallback.
 */
package com.lanrinex.typulse.tyusbsdk;

/**
 * 连接设备失败的原因
 */
public enum TYError {
    NONE_USB_DEVICES,
    USB_AUTH_REJECTED,
    DEVICE_ALREADY_CONNECTED
}
