/*
 * Holds one realtime sample: a heart value and the cun, guan and chi wave arrays, stored as the
 * same array objects passed in.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

public class RealtimeWaveItem {
    public int heart;
    public int[] waveCun;
    public int[] waveGuan;
    public int[] waveChi;

    public RealtimeWaveItem(int heart, int[] waveCun, int[] waveGuan, int[] waveChi) {
        this.heart = heart;
        this.waveCun = waveCun;
        this.waveGuan = waveGuan;
        this.waveChi = waveChi;
    }

}
