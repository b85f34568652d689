package com.lanrinex.typulse.pulse.fastble.exception;

/**
 * 蓝牙操作异常的基类
 */
public abstract class BleException {

    /**
     * Each subclass fixes its own code; the description says what went wrong.
     */
    private int code;
    private String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
