/*
 * Keeps device details reported over USB in one shared instance: model, algorithm, hardware and
 * firmware versions, a numeric version and the current measurement id. getInstance creates the
 * instance lazily with double-checked locking, and the volatile field makes the built instance
 * visible to every thread. The fields are public and unsynchronized. clear() puts each field back
 * to its starting value, so device_version returns to 10.
 */
package com.lanrinex.typulse.tyusbsdk;

public class USBDataTemp {
    private static volatile USBDataTemp instance;

    private USBDataTemp() {
    }

    public static USBDataTemp getInstance() {
        if (null == instance) {
            synchronized (USBDataTemp.class) {
                // The second check stops two threads that both passed the first check from each
                // creating an instance.
                if (null == instance) {
                    instance = new USBDataTemp();
                }
            }
        }
        return instance;
    }

    /**
     * 存放USB设备返回的数据
     */
    public String device_model; // 设备型号
    public String alg_version; // 设备算法版本
    public String hardware_version; // 硬件版本
    public String firmware_version; // 固件版本
    public int device_version = 10; // 设备型号
    public String measure_id; // 本次检测id

    /**
     * 恢复原状
     */
    public void clear() {
        device_model = null;
        alg_version = null;
        hardware_version = null;
        firmware_version = null;
        device_version = 10;
        measure_id = null;
    }

    @Override
    public String toString() {
        return "USBDataTemp{" +
                "device_model='" + device_model + '\'' +
                ", alg_version='" + alg_version + '\'' +
                ", hardware_version='" + hardware_version + '\'' +
                ", firmware_version='" + firmware_version + '\'' +
                ", device_version=" + device_version +
                ", measure_id='" + measure_id + '\'' +
                '}';
    }
}
