/*
 * Pairs one sample's time string with its list of float channel values, both public and mutable.
 */
package com.lanrinex.typulse.tyusbsdk;

import java.util.List;

public class RealTimeDataItem {
    public String time;
    public List<Float> dataArray;

    public RealTimeDataItem(String time, List<Float> dataArray) {
        this.time = time;
        this.dataArray = dataArray;
    }
}
