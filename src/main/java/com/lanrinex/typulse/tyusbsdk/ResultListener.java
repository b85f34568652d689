package com.lanrinex.typulse.tyusbsdk;

/**
 * All four values arrive as strings, so callers must parse them.
 */
public interface ResultListener {
    public void onResult(String name, String hr, String max_bp, String min_bp);
}
