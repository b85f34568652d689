/*
 * A BleException with the fixed code 102 and a description supplied by the caller.
 */
package com.lanrinex.typulse.pulse.fastble.exception;

/**
 * 其他异常
 */
public class OtherException extends BleException {

    public OtherException(String description) {
        super(102, description);
    }

}
