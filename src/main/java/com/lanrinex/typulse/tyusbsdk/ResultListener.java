/*
 * Callback receiving a result as four strings: pr, command type, measure id and report data.
 */
package com.lanrinex.typulse.tyusbsdk;

public interface ResultListener {
    public void onResult(String pr, String cmdType, String measureId, String reportData);
}
