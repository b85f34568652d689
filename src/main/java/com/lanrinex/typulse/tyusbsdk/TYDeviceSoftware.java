/*
 * Holds two int and two short values given at construction, including a channel number, in public
 * mutable fields.
 */
package com.lanrinex.typulse.tyusbsdk;

public class TYDeviceSoftware {

    /// 硬件版本号
    public int yjversion;
    public int gjversion;
    public short sjversion;
    public short channel;

    public TYDeviceSoftware(int yjversion, int gjversion, short sjversion, short channel) {
        this.yjversion = yjversion;
        this.gjversion = gjversion;
        this.sjversion = sjversion;
        this.channel = channel;
    }

}
