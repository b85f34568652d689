/*
 * Four constants with no fields, in ordinal order DOUBLE, LEFT, RIGHT, NONE.
 */
package com.weldelio.bean;

public enum HandStatus{
    DOUBLE,
    LEFT,
    RIGHT,
    NONE

}
