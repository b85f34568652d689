/*
 * Mutable value holder for heart rate, a blood-pressure string, oxygen saturation, a measurement
 * time and a quality string. It is filled through its constructor or setters, and toMap flattens
 * it into a map keyed by field name. toString gives a readable form for logs.
 */
package com.lanrinex.typulse;

import java.util.HashMap;
import java.util.Map;

public class PulseResult {
    private int heartRate;
    private String bloodPressure;
    private int oxygenSaturation;
    private long measureTime;
    private String quality;

    /**
     * Leaves the ints and time at 0 and both strings at null.
     */
    public PulseResult() {
    }

    public PulseResult(int heartRate, String bloodPressure, int oxygenSaturation, long measureTime, String quality) {
        this.heartRate = heartRate;
        this.bloodPressure = bloodPressure;
        this.oxygenSaturation = oxygenSaturation;
        this.measureTime = measureTime;
        this.quality = quality;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public String getBloodPressure() {
        return bloodPressure;
    }

    public void setBloodPressure(String bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public int getOxygenSaturation() {
        return oxygenSaturation;
    }

    public void setOxygenSaturation(int oxygenSaturation) {
        this.oxygenSaturation = oxygenSaturation;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * Builds a new HashMap on each call. The "type" entry is always "result" and "success" is
     * always true, whatever the field values. Int and long fields are boxed, and null strings are
     * stored as null values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "result");
        map.put("heartRate", heartRate);
        map.put("bloodPressure", bloodPressure);
        map.put("oxygenSaturation", oxygenSaturation);
        map.put("measureTime", measureTime);
        map.put("quality", quality);
        map.put("success", true);
        return map;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one prints as 'null'.
        return "PulseResult{" +
                "heartRate=" + heartRate +
                ", bloodPressure='" + bloodPressure + '\'' +
                ", oxygenSaturation=" + oxygenSaturation +
                ", measureTime=" + measureTime +
                ", quality='" + quality + '\'' +
                '}';
    }
}
