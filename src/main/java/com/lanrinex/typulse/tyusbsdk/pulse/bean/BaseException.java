/*
 * Checked exception type with only a no-argument constructor, so it carries no message or cause.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

public class BaseException extends Exception {
    public BaseException() {
    }
}
