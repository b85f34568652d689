/*
 * Parcelable holder of eighteen integer pulse features, six for each of the cun, guan and chi
 * positions. A Parcel is read back by position, so writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order. CREATOR lets Android rebuild an instance from a
 * Parcel.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PC implements Parcelable {
    /*寸半径强度*/
    public int cun_amp_max;
    /*寸主波强度*/
    public int cun_emerge_force;
    /*寸全宽*/
    public int cun_width;
    /*寸峰宽比*/
    public int cun_a_w_ratio;
    /*寸收驰度*/
    public int cun_vital_pres;
    /*寸实性*/
    public int cun_solid;
    /*关半径强度*/
    public int guan_amp_max;
    /*关主波强度*/
    public int guan_emerge_force;
    /*关全宽*/
    public int guan_width;
    /*关峰宽比*/
    public int guan_a_w_ratio;
    /*关收弛度*/
    public int guan_vital_pres;
    /*关实性*/
    public int guan_solid;
    /*尺半径强度*/
    public int chi_amp_max;
    /*尺主波强度*/
    public int chi_emerge_force;
    /*尺全宽*/
    public int chi_width;
    /*尺峰宽比*/
    public int chi_a_w_ratio;
    /*尺收驰度*/
    public int chi_vital_pres;
    /*尺实性*/
    public int chi_solid;

    /**
     * Leaves every field at 0, for callers that assign the public fields directly.
     */
    public PC() {
    }

    /**
     * Reads the eighteen ints in the order writeToParcel wrote them. A new field must be added at
     * the same position in both methods, or every later field shifts by one.
     */
    protected PC(Parcel in) {
        cun_amp_max = in.readInt();
        cun_emerge_force = in.readInt();
        cun_width = in.readInt();
        cun_a_w_ratio = in.readInt();
        cun_vital_pres = in.readInt();
        cun_solid = in.readInt();
        guan_amp_max = in.readInt();
        guan_emerge_force = in.readInt();
        guan_width = in.readInt();
        guan_a_w_ratio = in.readInt();
        guan_vital_pres = in.readInt();
        guan_solid = in.readInt();
        chi_amp_max = in.readInt();
        chi_emerge_force = in.readInt();
        chi_width = in.readInt();
        chi_a_w_ratio = in.readInt();
        chi_vital_pres = in.readInt();
        chi_solid = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored; every field is written as a plain int.
        dest.writeInt(cun_amp_max);
        dest.writeInt(cun_emerge_force);
        dest.writeInt(cun_width);
        dest.writeInt(cun_a_w_ratio);
        dest.writeInt(cun_vital_pres);
        dest.writeInt(cun_solid);
        dest.writeInt(guan_amp_max);
        dest.writeInt(guan_emerge_force);
        dest.writeInt(guan_width);
        dest.writeInt(guan_a_w_ratio);
        dest.writeInt(guan_vital_pres);
        dest.writeInt(guan_solid);
        dest.writeInt(chi_amp_max);
        dest.writeInt(chi_emerge_force);
        dest.writeInt(chi_width);
        dest.writeInt(chi_a_w_ratio);
        dest.writeInt(chi_vital_pres);
        dest.writeInt(chi_solid);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors needing special handling.
        return 0;
    }

    /**
     * Required by Parcelable for unmarshalling; newArray only allocates an array of nulls.
     */
    public static final Creator<PC> CREATOR = new Creator<PC>() {
        @Override
        public PC createFromParcel(Parcel in) {
            return new PC(in);
        }

        @Override
        public PC[] newArray(int size) {
            return new PC[size];
        }
    };
}
