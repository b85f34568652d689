/*
 * Pairs a heart rate with a list of CGC groups, each holding five float values, and sends both
 * through a Parcel. writeToParcel writes the heart rate first and then the typed list, and
 * CGC.CREATOR rebuilds each list element on the reading side. The nested CGC writes and reads its
 * floats in one shared order. toString prints the list through the toString of each CGC.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PulseFigure implements Parcelable {
    public int heartRate;
    /**
     * The default constructor leaves this null until a caller assigns it.
     */
    public List<CGC> cgcs;

    public PulseFigure() {
    }

    public static class CGC implements Parcelable {
        public float xian;
        public float fu;
        public float hua;
        public float shu;
        public float shi;

        public CGC() {
        }

        /**
         * Reads must follow the order in writeToParcel: xian, fu, hua, shu, shi.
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
            dest.writeFloat(xian);
            dest.writeFloat(fu);
            dest.writeFloat(hua);
            dest.writeFloat(shu);
            dest.writeFloat(shi);
        }

        @Override
        public String toString() {
            return "CGC{" +
                    "xian=" + xian +
                    ", fu=" + fu +
                    ", hua=" + hua +
                    ", shu=" + shu +
                    ", shi=" + shi +
                    '}';
        }
    }

    protected PulseFigure(Parcel in) {
        heartRate = in.readInt();
        // Needs CGC.CREATOR to rebuild each element as a CGC, and must come after heartRate to
        // match writeToParcel.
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

    public static final Creator<PulseFigure> CREATOR = new Creator<PulseFigure>() {
        @Override
        public PulseFigure createFromParcel(Parcel in) {
            return new PulseFigure(in);
        }

        @Override
        public PulseFigure[] newArray(int size) {
            return new PulseFigure[size];
        }
    };

    @Override
    public String toString() {
        return "PulseFigure{" +
                "heartRate=" + heartRate +
                ", cgcs=" + cgcs +
                '}';
    }
}
