/*
 * Four hand states: both hands, left, right or none.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

public enum HandStatus {
    DOUBLE, LEFT, RIGHT, NONE
}
