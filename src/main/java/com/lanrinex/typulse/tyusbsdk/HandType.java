/*
 * Two plain constants for the left and the right hand, with no data.
 */
package com.lanrinex.typulse.tyusbsdk;

/**
 * 手的左右
 */
public enum HandType {
    LEFT_HAND,
    RIGHT_HAND
}
