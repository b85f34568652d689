/*
 * Holds a list of Mai items, each a level and a value, and turns it either into a PulseToServer
 * payload or into a comma-separated list of names. The list is read by position: indices 0 to 7
 * are shu, chi, xian, ruan, fu, chen, hua and xi, and indices 8 and 9 are shi and kong, which are
 * used only when hasKongShi is true. The object crosses process boundaries as a Parcelable,
 * writing the list and then the flag. toString and toStringEn share one algorithm and differ only
 * in which name table they read.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PT implements Parcelable {
    /**
     * Needs at least eight items for toString, toStringEn and toServerData, and ten when
     * hasKongShi is true, because those methods index it directly.
     */
    public List<Mai> mMais;

    /**
     * Parallel to strMaiEn, so the same index names the same item in both tables. toString and
     * toStringEn look entries up by fixed index, so reordering either array changes the output.
     */
    private String[] strMai = {"平滑", "滑", "平细", "细", "弦", "软", "浮", "沉", "数", "迟"};
    private String[] strMaiEn = {"Mildly Rolling", "Rolling", "Mildly Thin", "Thin", "Wiry", "Soft", "Superficial", "Deep", "Rapid", "Slow"};

    /**
     * Decides whether toServerData fills shi and kong from indices 8 and 9. The PT(List)
     * constructor leaves it false.
     */
    private boolean hasKongShi;

    /**
     * Leaves mMais null, so a caller must assign it before calling any method that reads the list.
     */
    public PT(boolean hasKongShi) {
        this.hasKongShi = hasKongShi;
    }

    public PT(List<Mai> mais) {
        this.mMais = mais;
    }

    /**
     * Reads mMais and then hasKongShi, in the order writeToParcel writes them.
     */
    protected PT(Parcel in) {
        mMais = in.createTypedArrayList(Mai.CREATOR);
        hasKongShi = in.readByte() != 0;
    }

    public static final Creator<PT> CREATOR = new Creator<PT>() {
        @Override
        public PT createFromParcel(Parcel in) {
            return new PT(in);
        }

        @Override
        public PT[] newArray(int size) {
            return new PT[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the values back in this same order, so the two must change
        // together.
        dest.writeTypedList(mMais);
        dest.writeByte((byte) (hasKongShi ? 1 : 0));
    }

    public static class Mai implements Parcelable {
        //严重的程度
        public int level;
        /**
         * toServerData divides this by 1000. In the healthy case of toString, hua.value and
         * xi.value are compared to pick a name.
         */
        public int value;

        public Mai() {
        }

        public Mai(int level, int value) {
            this.level = level;
            this.value = value;
        }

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
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in the same order as the reads in Mai(Parcel).
            dest.writeInt(level);
            dest.writeInt(value);
        }
    }

    /**
     * Each filled field is a two-item array: the item's level as an Integer and its value divided
     * by 1000 as a Float. shi and kong stay null unless hasKongShi is set.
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

    public PulseToServer toServerData() {
        PulseToServer pulseToServer = new PulseToServer();
        // Multiplying by 1.0f makes the division floating point, so a value of 1250 becomes 1.25
        // instead of 1.
        pulseToServer.shu = new Object[]{mMais.get(0).level, mMais.get(0).value * 1.0f / 1000};
        pulseToServer.chi = new Object[]{mMais.get(1).level, mMais.get(1).value * 1.0f / 1000};
        pulseToServer.xian = new Object[]{mMais.get(2).level, mMais.get(2).value * 1.0f / 1000};
        pulseToServer.ruan = new Object[]{mMais.get(3).level, mMais.get(3).value * 1.0f / 1000};
        pulseToServer.fu = new Object[]{mMais.get(4).level, mMais.get(4).value * 1.0f / 1000};
        pulseToServer.chen = new Object[]{mMais.get(5).level, mMais.get(5).value * 1.0f / 1000};
        pulseToServer.hua = new Object[]{mMais.get(6).level, mMais.get(6).value * 1.0f / 1000};
        pulseToServer.xi = new Object[]{mMais.get(7).level, mMais.get(7).value * 1.0f / 1000};

        // Indices 8 and 9 are read only here, so a list of eight items is enough when the flag is
        // false.
        if (hasKongShi) {
            pulseToServer.shi = new Object[]{mMais.get(8).level, mMais.get(8).value * 1.0f / 1000};
            pulseToServer.kong = new Object[]{mMais.get(9).level, mMais.get(9).value * 1.0f / 1000};
        }
        return pulseToServer;
    }

    /**
     * Names only the items with level above 0, in the order hua, xi, xian, ruan, fu, chen, shu,
     * chi. When none of these eight has a level above 0 (shi and kong are not named, so they don't
     * count), it gives strMai[0] if hua.value is at least xi.value and strMai[2] otherwise.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        boolean isHealthy = true;
        // A single named level above 0 is enough to leave the healthy branch.
        for (Mai mai : mMais.subList(0, 8)) {
            if (mai.level > 0) {
                isHealthy = false;
                break;
            }
        }
        // hua and xi are fetched before the branch because both the list of names and the healthy
        // fallback need them.
        Mai hua = mMais.get(6);
        Mai xi = mMais.get(7);

        //如果不是健康脉象
        if (!isHealthy) {
            //漏掉虚实
            //先说滑细，再说弦软，再说浮沉，最后才是迟数
            if (hua.level > 0) {
                sb.append(strMai[1]);
                sb.append(", ");
            }
            if (xi.level > 0) {
                sb.append(strMai[3]);
                sb.append(", ");
            }

            Mai xian = mMais.get(2);
            Mai ruan = mMais.get(3);
            if (xian.level > 0) {
                sb.append(strMai[4]);
                sb.append(", ");
            }
            if (ruan.level > 0) {
                sb.append(strMai[5]);
                sb.append(", ");
            }

            Mai fu = mMais.get(4);
            Mai chen = mMais.get(5);
            if (fu.level > 0) {
                sb.append(strMai[6]);
                sb.append(", ");
            }
            if (chen.level > 0) {
                sb.append(strMai[7]);
                sb.append(", ");
            }

            Mai shu = mMais.get(0);
            Mai chi = mMais.get(1);
            if (shu.level > 0) {
                sb.append(strMai[8]);
                sb.append(", ");
            }
            if (chi.level > 0) {
                sb.append(strMai[9]);
                sb.append(", ");
            }
        } else if (hua.level == 0 && xi.level == 0) {
            // A tie goes to strMai[0]: equal values such as 500 and 500 pick the first name.
            if (hua.value >= xi.value) {
                sb.append(strMai[0]);
            } else {
                sb.append(strMai[2]);
            }
            sb.append(", ");
        }

        // Removing the character at length minus 2 drops the final comma but keeps the space after
        // it, so "Rolling, Wiry, " becomes "Rolling, Wiry ".
        return sb.deleteCharAt(sb.length() - 2).toString();
    }

    /**
     * Uses the same checks and order as toString but reads strMaiEn instead of strMai. For
     * example, hua at level 1 and shu at level 2 give "Rolling, Rapid " with a trailing space.
     */
    public String toStringEn() {
        StringBuffer sb = new StringBuffer();
        boolean isHealthy = true;
        // As in toString, only the first eight items decide health, so levels at indices 8 and 9
        // never add a name.
        for (Mai mai : mMais.subList(0, 8)) {
            if (mai.level > 0) {
                isHealthy = false;
                break;
            }
        }
        Mai hua = mMais.get(6);
        Mai xi = mMais.get(7);

        //如果不是健康脉象
        if (!isHealthy) {
            //漏掉虚实
            //先说滑细，再说弦软，再说浮沉，最后才是迟数
            if (hua.level > 0) {
                sb.append(strMaiEn[1]);
                sb.append(", ");
            }
            if (xi.level > 0) {
                sb.append(strMaiEn[3]);
                sb.append(", ");
            }

            Mai xian = mMais.get(2);
            Mai ruan = mMais.get(3);
            if (xian.level > 0) {
                sb.append(strMaiEn[4]);
                sb.append(", ");
            }
            if (ruan.level > 0) {
                sb.append(strMaiEn[5]);
                sb.append(", ");
            }

            Mai fu = mMais.get(4);
            Mai chen = mMais.get(5);
            if (fu.level > 0) {
                sb.append(strMaiEn[6]);
                sb.append(", ");
            }
            if (chen.level > 0) {
                sb.append(strMaiEn[7]);
                sb.append(", ");
            }

            Mai shu = mMais.get(0);
            Mai chi = mMais.get(1);
            if (shu.level > 0) {
                sb.append(strMaiEn[8]);
                sb.append(", ");
            }
            if (chi.level > 0) {
                sb.append(strMaiEn[9]);
                sb.append(", ");
            }
        } else if (hua.level == 0 && xi.level == 0) {
            if (hua.value >= xi.value) {
                sb.append(strMaiEn[0]);
            } else {
                sb.append(strMaiEn[2]);
            }
            sb.append(", ");
        }

        return sb.deleteCharAt(sb.length() - 2).toString();
    }

    /**
     * Lets callers know whether toServerData will fill shi and kong.
     */
    public boolean isHasKongShi() {
        return hasKongShi;
    }
}
