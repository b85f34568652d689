/*
 * Combines a left and a right Pulse reading into one PR result and prints it as JSON-like text.
 * create is the entry point: it stores both sides, sets the cun, guan and chi flags, and picks or
 * averages the heart and maiSu figures. Each Pulse holds three CGC groups of float values.
 * PR.toString calls toString on each Pulse, which calls it on each CGC, so the text nests one
 * object inside another.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import java.io.Serializable;

public class PR implements Serializable {
    /**
     * True where the left maiLi is at least the right one at that position. create sets all three
     * true when only the left side is given and all false when only the right is.
     */
    public boolean cun;
    public boolean guan;
    public boolean chi;

    public Pulse left;
    public Pulse right;
    public int heart;//心率
    public float maiSu;

    public static class Pulse implements Serializable{
        public CGC cun;
        public CGC guan;
        public CGC chi;
        /**
         * Not included in Pulse.toString, so it never shows in the printed text.
         */
        public MaiText maiTxt;

        @Override
        public String toString() {
            return "{" +
                    "\"cun\":" + cun +
                    ", \"guan\":" + guan +
                    ", \"chi\":" + chi +
                    '}';
        }
    }

    public static class CGC implements Serializable {
        public float maiLi;
        public float maiKuan;
        public float maiWei;

        @Override
        public String toString() {
            return "{" +
                    "\"maiLi\":" + maiLi +
                    ", \"maiKuan\":" + maiKuan +
                    ", \"maiWei\":" + maiWei +
                    '}';
        }
    }

    public static class MaiText implements Serializable {

        public String total;
        public String cun;
        public String guan;
        public String chi;
    }

    @Override
    public String toString() {
        // A null side is left out together with its trailing comma, so the text stays well formed
        // with two sides, one side or none.
        return "{" +
                (left == null ? "" : ("\"left\":" + left + ","))+
                (right == null? "" : ("\"right\":" + right + ","))+
                "\"cun\":" + cun +
                ", \"guan\":" + guan +
                ", \"chi\":" + chi +
                ", \"heart\":" + heart +
                ", \"maiSu\":" + maiSu +
                '}';
    }

    public static PR create(Pulse left, Pulse right, int heartL, int heartR, float maiSuL, float maiSuR) {
        PR pr = new PR();
        pr.left = left;
        pr.right = right;
        // When both sides are null this branch is taken too, which gives false flags and the
        // right-hand heart and maiSu.
        if (left == null) {
            pr.cun = pr.guan = pr.chi = false;
            pr.heart = heartR;
            pr.maiSu = maiSuR;
        } else if (right == null) {
            pr.cun = pr.guan = pr.chi = true;
            pr.heart = heartL;
            pr.maiSu = maiSuL;
        } else {
            pr.cun = left.cun.maiLi >= right.cun.maiLi;
            pr.guan = left.guan.maiLi >= right.guan.maiLi;
            pr.chi = left.chi.maiLi >= right.chi.maiLi;

            // Integer division truncates: 71 and 74 give 72, not 72.5.
            pr.heart = (heartL + heartR) / 2;
            pr.maiSu = (maiSuL + maiSuR) / 2.0f;
        }

        return pr;
    }
}
