/*
 * Holds the pulse-type results of one measurement as a list of level/value pairs in a fixed index
 * order: 0 shu, 1 chi, 2 xian, 3 ruan, 4 fu, 5 chen, 6 hua, 7 xi, and, when hasKongShi is set, 8
 * shi and 9 kong. toServerData turns each pair into a two-element array for upload. toString and
 * toStringEn name the pulses whose level is above 0, in Chinese or English. The Parcelable code
 * carries the list and the flag between components. Every reader indexes mMais directly, so the
 * list must be set and ordered this way before any of them is called.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TotalPulse implements Parcelable {

    public List<Mai> mMais;
    /**
     * Both name arrays share one index order: 0 and 2 are the mild forms used only when no level
     * is above 0, and 1 and 3 to 9 name single pulses, so an edit to one array needs the same edit
     * to the other.
     */
    private String[] strMai = new String[]{"平滑", "滑", "平细", "细", "弦", "软", "浮", "沉", "数", "迟"};
    private String[] strMaiEn = new String[]{"Mildly Rolling","Rolling","Mildly Thin","Thin","Wiry","Soft","Superficial","Deep","Rapid","Slow"};
    /**
     * Set by the boolean constructor and carried through the parcel; the list constructor leaves
     * it false.
     */
    private boolean hasKongShi;

    /**
     * Each field gets a two-element array holding the level as an Integer and the value divided by
     * 1000 as a Float; shi and kong stay null unless hasKongShi is set.
     */
    public static class PulseToServer {
        public Object[] shu;
        public Object[] chi;
        public Object[] xian;
        public Object[] ruan;
        public Object[] fu;
        public Object[] chen;
        public Object[] hua;
        public Object[] xi;
        public Object[] shi;
        public Object[] kong;
    }

    /**
     * Needs 8 entries, or 10 when hasKongShi is set, or get throws IndexOutOfBoundsException.
     * Multiplying by 1.0f makes the division float: value 1250 gives 1.25f, where int division
     * would give 1.
     */
    public PulseToServer toServerData() {
        PulseToServer server = new PulseToServer();
        server.shu = new Object[] {mMais.get(0).level, mMais.get(0).value * 1.0f / 1000};
        server.chi = new Object[] {mMais.get(1).level, mMais.get(1).value * 1.0f / 1000};
        server.xian = new Object[] {mMais.get(2).level, mMais.get(2).value * 1.0f / 1000};
        server.ruan = new Object[] {mMais.get(3).level, mMais.get(3).value * 1.0f / 1000};
        server.fu = new Object[] {mMais.get(4).level, mMais.get(4).value * 1.0f / 1000};
        server.chen = new Object[] {mMais.get(5).level, mMais.get(5).value * 1.0f / 1000};
        server.hua = new Object[] {mMais.get(6).level, mMais.get(6).value * 1.0f / 1000};
        server.xi = new Object[] {mMais.get(7).level, mMais.get(7).value * 1.0f / 1000};
        if (hasKongShi) {
            server.shi = new Object[] {mMais.get(8).level, mMais.get(8).value * 1.0f / 1000};
            server.kong = new Object[] {mMais.get(9).level, mMais.get(9).value * 1.0f / 1000};
        }
        return server;
    }

    /**
     * Leaves mMais null; the public field must be assigned before any method that reads it.
     */
    public TotalPulse(boolean hasKongShi) {
        this.hasKongShi = hasKongShi;
    }

    /**
     * Keeps the caller's list itself, and hasKongShi stays false, so toServerData leaves shi and
     * kong null.
     */
    public TotalPulse(List<Mai> mai) {
        mMais = mai;
    }

    /**
     * Reads the list and then the flag byte, the same order writeToParcel writes them, so the two
     * must change together.
     */
    protected TotalPulse(Parcel in) {
        mMais = in.createTypedArrayList(Mai.CREATOR);
        hasKongShi = in.readByte() != 0;
    }

    public static final Creator<TotalPulse> CREATOR = new Creator<TotalPulse>() {
        @Override
        public TotalPulse createFromParcel(Parcel in) {
            return new TotalPulse(in);
        }

        @Override
        public TotalPulse[] newArray(int size) {
            return new TotalPulse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(mMais);
        parcel.writeByte((byte) (hasKongShi ? 1 : 0));
    }

    /**
     * One pulse type: a level above 0 marks it present in toString, and value is sent scaled by
     * 1/1000 in toServerData.
     */
    public static class Mai implements Parcelable {
        public int level;
        public int value;

        public Mai() {
        }

        public Mai(int level, int value) {
            this.level = level;
            this.value = value;
        }

        /**
         * Reads level then value, matching writeToParcel.
         */
        protected Mai(Parcel in) {
            level = in.readInt();
            value = in.readInt();
        }

        public static final Creator<Mai> CREATOR = new Creator<Mai>() {
            @Override
            public Mai createFromParcel(Parcel in) {
                return new Mai(in);
            }

            @Override
            public Mai[] newArray(int size) {
                return new Mai[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(level);
            parcel.writeInt(value);
        }
    }

    /**
     * Needs at least 8 entries. Every pulse with level > 0 is named, comma-separated, in the order
     * hua, xi, xian, ruan, fu, chen, shu, chi. shi and kong are never named, so they don't count
     * toward that test. When none of the eight is above 0, one mild form is named by comparing
     * the hua and xi values.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        boolean normal = true;
        // Indices 0 to 7 are shu through xi, so shi and kong never affect normal.
        for (Mai mai : mMais.subList(0, 8)){
            if (mai.level > 0) {
                normal =false;
            }
        }
        // hua and xi are read here because both branches use them.
        Mai hua = mMais.get(6);
        Mai xi = mMais.get(7);
        if (!normal) {
            if(hua.level > 0) {
            buffer.append(strMai[1]); // 滑
            buffer.append(", ");
            }
            if(xi.level > 0) {
            buffer.append(strMai[3]); // 细
            buffer.append(", ");
            }
            Mai xian = mMais.get(2);
            Mai ruan = mMais.get(3);
            if(xian.level > 0) {
            buffer.append(strMai[4]); // 弦
            buffer.append(", ");
            }
            if(ruan.level > 0) {
            buffer.append(strMai[5]); // 软
            buffer.append(", ");
            }
            Mai fu = mMais.get(4);
            Mai chen = mMais.get(5);
            if(fu.level > 0) {
            buffer.append(strMai[6]); // 浮
            buffer.append(", ");
            }
            if(chen.level > 0) {
            buffer.append(strMai[7]); // 沉
            buffer.append(", ");
            }
            Mai shu = mMais.get(0);
            Mai chi = mMais.get(1);
            if(shu.level > 0) {
                buffer.append(strMai[8]); // 数
                buffer.append(", ");
            }
            if(chi.level > 0) {
                buffer.append(strMai[9]); // 迟
                buffer.append(", ");
            }
        } else if (hua.level == 0 && xi.level == 0){
            if (hua.value >= xi.value){
                buffer.append(strMai[0]); // 平滑
            } else {
                buffer.append(strMai[2]); // 平细
            }
            buffer.append(", ");
        }
        // Removes the comma of the last ", " and leaves a trailing space; for example, "滑, 弦, "
        // becomes "滑, 弦 ". One of the branches above always appends.
        buffer.deleteCharAt(buffer.length()-2);
        return buffer.toString();
    }

    /**
     * Same selection and order as toString, but using strMaiEn. For example, hua and fu above 0
     * give "Rolling, Superficial ", and all eight at 0 with the larger xi value give "Mildly Thin
     * ".
     */
    public String toStringEn() {
        StringBuffer buffer = new StringBuffer();
        boolean normal = true;
        for (Mai mai : mMais.subList(0, 8)){
            if (mai.level > 0) {
                normal =false;
            }
        }
        Mai hua = mMais.get(6);
        Mai xi = mMais.get(7);
        if (!normal) {
            if(hua.level > 0) {
                buffer.append(strMaiEn[1]); // 滑
                buffer.append(", ");
            }
            if(xi.level > 0) {
                buffer.append(strMaiEn[3]); // 细
                buffer.append(", ");
            }
            Mai xian = mMais.get(2);
            Mai ruan = mMais.get(3);
            if(xian.level > 0) {
                buffer.append(strMaiEn[4]); // 弦
                buffer.append(", ");
            }
            if(ruan.level > 0) {
                buffer.append(strMaiEn[5]); // 软
                buffer.append(", ");
            }
            Mai fu = mMais.get(4);
            Mai chen = mMais.get(5);
            if(fu.level > 0) {
                buffer.append(strMaiEn[6]); // 浮
                buffer.append(", ");
            }
            if(chen.level > 0) {
                buffer.append(strMaiEn[7]); // 沉
                buffer.append(", ");
            }
            Mai shu = mMais.get(0);
            Mai chi = mMais.get(1);
            if(shu.level > 0) {
                buffer.append(strMaiEn[8]); // 数
                buffer.append(", ");
            }
            if(chi.level > 0) {
                buffer.append(strMaiEn[9]); // 迟
                buffer.append(", ");
            }
        } else if (hua.level == 0 && xi.level == 0){
            if (hua.value >= xi.value){
                buffer.append(strMaiEn[0]); // 平滑
            } else {
                buffer.append(strMaiEn[2]); // 平细
            }
            buffer.append(", ");
        }
        // Drops the comma of the last ", " as in toString, so "Thin, " becomes "Thin ".
        buffer.deleteCharAt(buffer.length()-2);
        return buffer.toString();
    }

    public boolean isHasKongShi() {
        return hasKongShi;
    }
}
