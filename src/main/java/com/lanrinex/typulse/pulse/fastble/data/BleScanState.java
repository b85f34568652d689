/*
 * Two scan states, each with a fixed integer code: -1 for idle and 1 for scanning.
 */
package com.lanrinex.typulse.pulse.fastble.data;

/**
 * 状态
 */
public enum BleScanState {

    STATE_IDLE(-1),
    STATE_SCANNING(1);

    private int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
