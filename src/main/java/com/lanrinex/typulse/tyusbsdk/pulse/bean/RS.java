/*
 * Serializable flat record of one pulse measurement: device and app identity, firmware, hardware
 * and algorithm versions, per-position (cun, guan, chi) comparison and wave-shape values, ten
 * pulse-type arrays, text descriptions, a score and the local time. Create is the only builder
 * shown. It takes identity from its arguments, versions from the LanrinexManager singleton, and
 * descriptions and score from a Pulsebean, and it sets the analysis fields to zero or to empty
 * arrays. toString prints every field on one line for logging.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class RS implements Serializable {
    /**
     * Starts empty and Create doesn't assign it, so it stays empty unless a caller sets it after
     * building.
     */
    public String access_session = "";
    public String measure_id;
    /**
     * Create doesn't assign app_name, so every record keeps this initial value unless a caller
     * overwrites it; the appName argument goes to system_name instead.
     */
    public String app_name = "客户名";
    public String appId;
    public String uid;
    public String system_name;
    public String system_version;
    public String device_model;
    public String firmware_version;
    public String hardware_version;
    public String alg_version;
    public String consumer;
    public String provider;
    public int hand;
    public int heart_rate;

    /**
     * Comparison values per position. Create writes 0.0f to the xian_ruan, hua_xi and fu_chen
     * fields and to shu_chi; it doesn't touch the three kong_shi fields, which keep the float
     * default 0.0.
     */
    public float cun_xian_ruan;
    public float cun_hua_xi;
    public float cun_fu_chen;
    public float cun_kong_shi;
    public float guan_xian_ruan;
    public float guan_hua_xi;
    public float guan_fu_chen;
    public float guan_kong_shi;
    public float chi_xian_ruan;
    public float chi_hua_xi;
    public float chi_fu_chen;
    public float chi_kong_shi;
    public float shu_chi;

    /**
     * Wave-shape results for each position, mixing float and int fields; Create zeroes all of
     * them, along with the matching *_solid ints further down.
     */
    public float cun_amp_max;
    public int cun_emerge_force;
    public float cun_width;
    public int cun_a_w_ratio;
    public int cun_vital_pres;
    public float guan_amp_max;
    public int guan_emerge_force;
    public float guan_width;
    public int guan_a_w_ratio;
    public int guan_vital_pres;
    public float chi_amp_max;
    public int chi_emerge_force;
    public float chi_width;
    public int chi_a_w_ratio;
    public int chi_vital_pres;

    public String cun_desc;
    public String guan_desc;
    public String chi_desc;
    public String shuchi_desc;

    /**
     * Pulse-type arrays. Create gives each one a new empty array, so toString prints [] for them;
     * a record built another way would print null for any array left unset.
     */
    public Object[] shu;
    public Object[] chi;
    public Object[] hua;
    public Object[] xi;
    public Object[] xian;
    public Object[] ruan;
    public Object[] fu;
    public Object[] chen;
    public Object[] shi;
    public Object[] kong;

    public float score;
    /**
     * Starts at 1 and Create assigns 1 again, so it is 1 unless a caller changes it.
     */
    public int cal_qiblood = 1;
    public int channel_id;
    public int cun_solid;
    public int guan_solid;
    public int chi_solid;
    /**
     * Both are filled by Create from the device clock and default locale: timezone as an offset
     * string and time as yyyy-MM-dd HH:mm:ss.
     */
    public String timezone;
    public String time;

    /**
     * Builds one measurement record. Version fields are read from the LanrinexManager singleton at
     * call time. pulse and pulse.desc must be non-null, or reading desc throws
     * NullPointerException. Every field not taken from the arguments or pulse gets a fixed value
     * here.
     */
    public static RS Create(String appId, String deviceId, String appName, String appVersion, String phoneModel,
                            String consumer, String provider, Pulsebean pulse) {
        // Fields are set one by one on a fresh instance with no validation, so null arguments are
        // stored as null.
        RS dou = new RS();
        dou.measure_id = deviceId; // 终端识别ID
        dou.appId = appId;
        // deviceId fills both measure_id and uid.
        dou.uid = deviceId;
        dou.system_name = appName;
        dou.system_version = appVersion;
        dou.device_model = phoneModel;
        // Each version is read during this call, so a record reflects whatever the singleton holds
        // at creation time; later changes to the manager don't update it.
        dou.firmware_version = LanrinexManager.getInstance().getFirmware_version();
        dou.hardware_version = LanrinexManager.getInstance().getHardware_version(); // 硬件版本
        dou.alg_version = LanrinexManager.getInstance().getAlg_version(); // 算法版本号

        dou.channel_id = 0;
        dou.consumer = consumer; // 消费者
        dou.provider = provider;
        // hand and heart_rate get fixed values rather than anything from pulse, so every record
        // reports 0 and 75.
        dou.hand = 0; // 左右手
        dou.heart_rate = 75;

        // 脉象
        dou.shu = new Object[0];
        dou.chi = new Object[0];
        dou.hua = new Object[0];
        dou.xi = new Object[0];
        dou.xian = new Object[0];
        dou.ruan = new Object[0];
        dou.fu = new Object[0];
        dou.chen = new Object[0];
        dou.shi = new Object[0];
        dou.kong = new Object[0];

        //脉象的对比值
        dou.cun_xian_ruan = 0.0f;
        dou.cun_hua_xi = 0.0f;
        dou.cun_fu_chen = 0.0f;
        dou.guan_xian_ruan = 0.0f;
        dou.guan_hua_xi = 0.0f;
        dou.guan_fu_chen = 0.0f;
        dou.chi_xian_ruan = 0.0f;
        dou.chi_hua_xi = 0.0f;
        dou.chi_fu_chen = 0.0f;
        dou.shu_chi = 0.0f;

        //脉形解析结果cun
        dou.cun_amp_max = 0.0f;
        dou.cun_emerge_force = 0;
        dou.cun_width = 0.0f;
        dou.cun_a_w_ratio = 0;
        dou.cun_vital_pres = 0;
        dou.cun_solid = 0;

        //脉形解析结果guan
        dou.guan_amp_max = 0.0f;
        dou.guan_emerge_force = 0;
        dou.guan_width = 0.0f;
        dou.guan_a_w_ratio = 0;
        dou.guan_vital_pres = 0;
        dou.guan_solid = 0;

        //脉形解析结果chi
        dou.chi_amp_max = 0.0f;
        dou.chi_emerge_force = 0;
        dou.chi_width = 0.0f;
        dou.chi_a_w_ratio = 0;
        dou.chi_vital_pres = 0;
        dou.chi_solid = 0;

        // Only desc and score are taken from pulse.
        dou.cun_desc = pulse.desc.cun;
        dou.guan_desc = pulse.desc.guan;
        dou.chi_desc = pulse.desc.chi;
        dou.shuchi_desc = pulse.desc.shuchi;

        dou.cal_qiblood = 1;
        dou.score = pulse.score; // 算法采集的诊脉得分

        Date date = new Date();//获取当前时间
        // HH gives a 24-hour clock, so 3 pm is written as 15.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // timezone is the device's zone offset, e.g. UTC+08:00, and time its local date and time.
        dou.timezone = new SimpleDateFormat("ZZZZ", Locale.getDefault()).format(date).replace("GMT","UTC");
        //获取当前时间
        dou.time = sf.format(new Date());
        return dou;
    }

    /**
     * Strings are wrapped in single quotes and arrays are expanded with Arrays.toString, which
     * prints null for a null array.
     */
    @Override
    public String toString() {
        return "RS{" +
                "access_session='" + access_session + '\'' +
                ", measure_id='" + measure_id + '\'' +
                ", app_name='" + app_name + '\'' +
                ", appId='" + appId + '\'' +
                ", uid='" + uid + '\'' +
                ", system_name='" + system_name + '\'' +
                ", system_version='" + system_version + '\'' +
                ", device_model='" + device_model + '\'' +
                ", firmware_version='" + firmware_version + '\'' +
                ", hardware_version='" + hardware_version + '\'' +
                ", alg_version='" + alg_version + '\'' +
                ", consumer='" + consumer + '\'' +
                ", provider='" + provider + '\'' +
                ", hand=" + hand +
                ", heart_rate=" + heart_rate +
                ", cun_xian_ruan=" + cun_xian_ruan +
                ", cun_hua_xi=" + cun_hua_xi +
                ", cun_fu_chen=" + cun_fu_chen +
                ", cun_kong_shi=" + cun_kong_shi +
                ", guan_xian_ruan=" + guan_xian_ruan +
                ", guan_hua_xi=" + guan_hua_xi +
                ", guan_fu_chen=" + guan_fu_chen +
                ", guan_kong_shi=" + guan_kong_shi +
                ", chi_xian_ruan=" + chi_xian_ruan +
                ", chi_hua_xi=" + chi_hua_xi +
                ", chi_fu_chen=" + chi_fu_chen +
                ", chi_kong_shi=" + chi_kong_shi +
                ", shu_chi=" + shu_chi +
                ", cun_amp_max=" + cun_amp_max +
                ", cun_emerge_force=" + cun_emerge_force +
                ", cun_width=" + cun_width +
                ", cun_a_w_ratio=" + cun_a_w_ratio +
                ", cun_vital_pres=" + cun_vital_pres +
                ", guan_amp_max=" + guan_amp_max +
                ", guan_emerge_force=" + guan_emerge_force +
                ", guan_width=" + guan_width +
                ", guan_a_w_ratio=" + guan_a_w_ratio +
                ", guan_vital_pres=" + guan_vital_pres +
                ", chi_amp_max=" + chi_amp_max +
                ", chi_emerge_force=" + chi_emerge_force +
                ", chi_width=" + chi_width +
                ", chi_a_w_ratio=" + chi_a_w_ratio +
                ", chi_vital_pres=" + chi_vital_pres +
                ", cun_desc='" + cun_desc + '\'' +
                ", guan_desc='" + guan_desc + '\'' +
                ", chi_desc='" + chi_desc + '\'' +
                ", shuchi_desc='" + shuchi_desc + '\'' +
                ", shu=" + Arrays.toString(shu) +
                ", chi=" + Arrays.toString(chi) +
                ", hua=" + Arrays.toString(hua) +
                ", xi=" + Arrays.toString(xi) +
                ", xian=" + Arrays.toString(xian) +
                ", ruan=" + Arrays.toString(ruan) +
                ", fu=" + Arrays.toString(fu) +
                ", chen=" + Arrays.toString(chen) +
                ", shi=" + Arrays.toString(shi) +
                ", kong=" + Arrays.toString(kong) +
                ", score=" + score +
                ", cal_qiblood=" + cal_qiblood +
                ", channel_id=" + channel_id +
                ", cun_solid=" + cun_solid +
                ", guan_solid=" + guan_solid +
                ", chi_solid=" + chi_solid +
                ", timezone='" + timezone + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
