package com.lanrinex.typulse.pulse.fastble.scan;

/**
 * 扫描规则
 */
public class BleScanRuleConfig {

    /**
     * A scan stops by itself after this many milliseconds unless cancelScan stops it first.
     */
    private long mScanTimeOut = 10000;

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class Builder {

        private long mScanTimeOut = 10000;

        public Builder setScanTimeOut(long scanTimeOut) {
            this.mScanTimeOut = scanTimeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mScanTimeOut = mScanTimeOut;
            return config;
        }
    }
}
