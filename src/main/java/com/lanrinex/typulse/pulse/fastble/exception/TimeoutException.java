/*
 * A BleException with the fixed code 100 and a fixed message.
 */
package com.lanrinex.typulse.pulse.fastble.exception;

/**
 * 操作超时
 */
public class TimeoutException extends BleException {

    public TimeoutException() {
        super(100, "Timeout Exception Occurred!");
    }

}
