package com.lanrinex.typulse.pulse.fastble.callback;

/**
 * 蓝牙操作回调的基类
 */
public abstract class BleBaseCallback {

    /**
     * Holds nothing: BleManager keeps the pending operations itself and calls every subclass on
     * the main thread.
     */
}
