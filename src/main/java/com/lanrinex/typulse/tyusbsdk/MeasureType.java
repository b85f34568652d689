/*
 * Two plain measurement types, DROP_TYPE and STEP_TYPE, with no data.
 */
package com.lanrinex.typulse.tyusbsdk;

/**
 * 测试类型
 */
public enum MeasureType {
    DROP_TYPE,
    STEP_TYPE
}
