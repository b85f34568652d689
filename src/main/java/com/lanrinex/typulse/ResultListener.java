package com.lanrinex.typulse;

public interface ResultListener {
    /**
     * Delivers the average heart rate, the measurement id and the report, all as Strings.
     */
    void onResult(String heartRate,String measureId,String report);
}
