/*
 * Holds one integer constant, DATA_WRITE_SINGLE, whose value is 1.
 */
package com.lanrinex.typulse.pulse.fastble.data;

/**
 * Write State
 */
public class BleWriteState {
    public final static int DATA_WRITE_SINGLE = 1;
}
