/*
 * Callback with one method for a successful device connection and one for a failure carrying a
 * TYError.
 */
package com.lanrinex.typulse.tyusbsdk;

public interface TYDeviceConnectCallback {
    void deviceConnectedSuccessCallback(String device); //连接成功
    void deviceConnectedFailureCallback(TYError error); //连接失败
}
