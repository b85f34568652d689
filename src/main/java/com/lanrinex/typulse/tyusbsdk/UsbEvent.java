/*
 * Declares an empty event type with no fields or methods.
 */
package com.lanrinex.typulse.tyusbsdk;

public class UsbEvent {
}
