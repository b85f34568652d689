/*
 * Carries eighteen integer measures, six for each of the cun, guan and chi positions, and passes
 * them between components as a Parcelable. The Parcel constructor and writeToParcel must walk the
 * fields in one fixed order: cun, then guan, then chi, with the same six names inside each. A
 * Parcel holds no field names, so swapping two lines on one side would silently put one value into
 * another field.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PulseCharacter implements Parcelable {
    public int cun_amp_max;
    public int cun_emerge_force;
    public int cun_width;
    public int cun_a_w_ratio;
    public int cun_vital_pres;
    public int cun_solid;

    public int guan_amp_max;
    public int guan_emerge_force;
    public int guan_width;
    public int guan_a_w_ratio;
    public int guan_vital_pres;
    public int guan_solid;

    public int chi_amp_max;
    public int chi_emerge_force;
    public int chi_width;
    public int chi_a_w_ratio;
    public int chi_vital_pres;
    public int chi_solid;

    /**
     * Leaves every field at 0 for the caller to fill.
     */
    public PulseCharacter() {
    }

    /**
     * Reads exactly in the order writeToParcel writes, 18 ints in all.
     */
    protected PulseCharacter(Parcel in) {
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

    public static final Creator<PulseCharacter> CREATOR = new Creator<PulseCharacter>() {
        @Override
        public PulseCharacter createFromParcel(Parcel in) {
            return new PulseCharacter(in);
        }

        @Override
        public PulseCharacter[] newArray(int size) {
            return new PulseCharacter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be added at the same position here and in the Parcel constructor, or
        // every later value shifts by one slot.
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
}
