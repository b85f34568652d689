/*
 * Event that carries a single battery value, set by the constructor.
 */
package com.weldelio.ble;

public class BatteryEvent {
    public int battery;

    public BatteryEvent(int battery) {
        this.battery = battery;
    }
}
