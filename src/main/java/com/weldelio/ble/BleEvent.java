/*
 * Event that carries an int type; the constructor accepts any value, not just the two constants.
 */
package com.weldelio.ble;

public class BleEvent {
    public final static int TYPE_DISCONNECT = 1;
    public final static int TYPE_SENSOR_ERROR = 2;

    public int type;

    public BleEvent(int type) {
        this.type = type;
    }
}
