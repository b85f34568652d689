/*
 * Parcelable wrapper around one string, data. writeToParcel writes only that string and the Parcel
 * constructor reads it back, so any added field must be written and read in the same order.
 * Android uses CREATOR to rebuild instances.
 */
package com.weldelio.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SanBuJiuHou implements Parcelable {


    public String data;

    public SanBuJiuHou() {
    }

    protected SanBuJiuHou(Parcel in) {
        data = in.readString();
    }

    public static final Creator<SanBuJiuHou> CREATOR = new Creator<SanBuJiuHou>() {
        @Override
        public SanBuJiuHou createFromParcel(Parcel in) {
            return new SanBuJiuHou(in);
        }

        @Override
        public SanBuJiuHou[] newArray(int size) {
            return new SanBuJiuHou[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
    }
}
