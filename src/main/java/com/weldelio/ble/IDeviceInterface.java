/*
 * Callback contract with four methods: status with battery, low-power battery, sensor init
 * failure, and four version numbers.
 */
package com.weldelio.ble;

public interface IDeviceInterface {

    void onStatus(int status, int battery);

    void onLowPowerNotify(int battery);

    void onInitSensorFailed();

    /*传感器版本*/
    void onVersion(int hardware, int firmware, int data, int channel);


}
