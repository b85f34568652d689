/*
 * Parcelable result holding a heart rate and a list of CGC entries, each with five float pulse
 * scores. The parent writes its int first, then the list through writeTypedList, which calls each
 * CGC's writeToParcel. It reads them back in the same order with createTypedArrayList and
 * CGC.CREATOR.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PF implements Parcelable {
    /*心率*/
    public int heartRate;
    /**
     * May be null: writeTypedList then writes a null marker, and createTypedArrayList turns it
     * back into null.
     */
    public List<CGC> cgcs;

    public PF() {
    }

    /**
     * Order must match writeToParcel: heart rate first, then the list.
     */
    protected PF(Parcel in) {
        heartRate = in.readInt();
        cgcs = in.createTypedArrayList(CGC.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(heartRate);
        dest.writeTypedList(cgcs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PF> CREATOR = new Creator<PF>() {
        @Override
        public PF createFromParcel(Parcel in) {
            return new PF(in);
        }

        @Override
        public PF[] newArray(int size) {
            return new PF[size];
        }
    };

    public static class CGC implements Parcelable {
        /*弦脉*/
        public float xian;
        /*浮脉*/
        public float fu;
        /*滑脉*/
        public float hua;
        /*数脉*/
        public float shu;
        /*实脉*/
        public float shi;

        public CGC() {
        }

        /**
         * Reads the five floats in the order writeToParcel writes them, xian through shi.
         */
        protected CGC(Parcel in) {
            xian = in.readFloat();
            fu = in.readFloat();
            hua = in.readFloat();
            shu = in.readFloat();
            shi = in.readFloat();
        }

        public static final Creator<CGC> CREATOR = new Creator<CGC>() {
            @Override
            public CGC createFromParcel(Parcel in) {
                return new CGC(in);
            }

            @Override
            public CGC[] newArray(int size) {
                return new CGC[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any change to this order must be mirrored in the Parcel constructor.
            dest.writeFloat(xian);
            dest.writeFloat(fu);
            dest.writeFloat(hua);
            dest.writeFloat(shu);
            dest.writeFloat(shi);
        }

        @Override
        public String toString() {
            // Used for logging; the parent's toString embeds these strings through the list.
            return "CGC{" +
                    "xian=" + xian +
                    ", fu=" + fu +
                    ", hua=" + hua +
                    ", shu=" + shu +
                    ", shi=" + shi +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "PulseFigure{" +
                "heartRate=" + heartRate +
                ", cgcs=" + cgcs +
                '}';
    }
}
