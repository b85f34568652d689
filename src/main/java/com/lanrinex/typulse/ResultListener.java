package com.lanrinex.typulse;

public interface ResultListener {
    /**
     * Delivers the result as a String, together with fromPage and returnPage.
     */
    void onResult(String fromPage,String returnPage,String pulseResult);
}
