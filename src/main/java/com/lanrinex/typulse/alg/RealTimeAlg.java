/*
 * Declares three static native methods that take short or float arrays and return float arrays;
 * the static block loads the real_time_alg library they depend on.
 */
package com.lanrinex.typulse.alg;

public class RealTimeAlg {

    static {
        System.loadLibrary("real_time_alg");
    }

    public static native float[] realTime50HzSoApi(short[] data, int FsAlg, int RollLenAlg);

    public static native float[] jniTest(float[] data);

    public static native float[] realTime50HzSoApi_test(short[] data, int FsAlg, int RollLenAlg);
}
