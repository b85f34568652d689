/*
 * Holds a pulse result: a success flag, three optional Boolean flags, a DescBean of four strings,
 * a heart rate and a score. It carries all of this through a Parcel. Because the three flags may
 * be null, each is coded as one three-state byte and decoded the same way when read. writeToParcel
 * and the Parcel constructor walk the fields in the same order, with desc nested as its own
 * Parcelable. toString prints only success, desc and heart_rate.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Pulsebean implements Parcelable {
    public boolean success;
    /**
     * Boxed so each flag can be absent as well as true or false, and the Parcel code keeps all
     * three states.
     */
    public Boolean cun;
    public Boolean guan;
    public Boolean chi;

    public DescBean desc;
    public int heart_rate;
    public float score;

    public Pulsebean() {
    }

    protected Pulsebean(Parcel in) {
        success = in.readByte() != 0;
        byte tmpCun = in.readByte();
        // Only 1 means true, so a byte of 2 gives false and 0 gives null.
        cun = tmpCun == 0 ? null : tmpCun == 1;
        byte tmpGuan = in.readByte();
        guan = tmpGuan == 0 ? null : tmpGuan == 1;
        byte tmpChi = in.readByte();
        chi = tmpChi == 0 ? null : tmpChi == 1;
        // Passes DescBean's class loader so the nested object's class can be found when it is
        // rebuilt.
        desc = in.readParcelable(DescBean.class.getClassLoader());
        heart_rate = in.readInt();
        score = in.readFloat();
    }

    public static final Creator<Pulsebean> CREATOR = new Creator<Pulsebean>() {
        @Override
        public Pulsebean createFromParcel(Parcel in) {
            return new Pulsebean(in);
        }

        @Override
        public Pulsebean[] newArray(int size) {
            return new Pulsebean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        // 0 stands for null, 1 for true and 2 for false. For example, cun null, guan true and chi
        // false write 0, 1, 2.
        dest.writeByte((byte) (cun == null ? 0 : cun ? 1 : 2));
        dest.writeByte((byte) (guan == null ? 0 : guan ? 1 : 2));
        dest.writeByte((byte) (chi == null ? 0 : chi ? 1 : 2));
        // Must sit between the flags and heart_rate, which is where the constructor reads it.
        dest.writeParcelable(desc, flags);
        dest.writeInt(heart_rate);
        dest.writeFloat(score);
    }

    public static class DescBean implements Parcelable {

        public String cun;
        public String guan;
        public String chi;
        public String shuchi;

        public DescBean() {
        }

        /**
         * Reads the four strings in the order writeToParcel writes them.
         */
        protected DescBean(Parcel in) {
            cun = in.readString();
            guan = in.readString();
            chi = in.readString();
            shuchi = in.readString();
        }

        public static final Creator<DescBean> CREATOR = new Creator<DescBean>() {
            @Override
            public DescBean createFromParcel(Parcel in) {
                return new DescBean(in);
            }

            @Override
            public DescBean[] newArray(int size) {
                return new DescBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cun);
            dest.writeString(guan);
            dest.writeString(chi);
            dest.writeString(shuchi);
        }

        @Override
        public String toString() {
            return "DescBean{" +
                    "cun='" + cun + '\'' +
                    ", guan='" + guan + '\'' +
                    ", chi='" + chi + '\'' +
                    ", shuchi='" + shuchi + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Pulsebean{" +
                "success=" + success +
                ", desc=" + desc +
                ", heart_rate=" + heart_rate +
                '}';
    }
}
