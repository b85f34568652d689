/*
 * Flat request object for one pulse measurement. Its public fields hold app and user identity,
 * phone and device details, per-position scores and features, descriptions and a timestamp.
 * getParams builds one by calling fill on a new PP; fill is generic so that a subclass can receive
 * the same values. The constructor presets access_session and app_name. fill never sets
 * measure_id, hand or the three version fields, so they keep their defaults unless assigned by
 * other code.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class PP {
    public String access_session, measure_id, app_name;
    /*接入的APPID*/
    public String appId;
    /*每个被测试者的唯一id*/
    public String uid;
    /*手机系统，ios或安卓*/
    public String system_name;
    /*手机系统版本号*/
    public String system_version;
    /*手机型号*/
    public String device_model;
    /*设备固件版本号*/
    public String firmware_version;
    /*设备硬件版本信息*/
    public String hardware_version;
    /*固件算法版本号*/
    public String alg_version;
    /*测量的消费者*/
    public String consumer;
    /*测量的提供者*/
    public String provider;
    /*测量手 0:左手，1：右手*/
    public int hand;
    /*心率*/
    public int heart_rate;
    /*寸弦软*/
    public float cun_xian_ruan;
    /*寸滑涩*/
    public float cun_hua_xi;
    /*寸浮沉*/
    public float cun_fu_chen;
    /*寸空实*/
    public float cun_kong_shi;
    /*关弦软*/
    public float guan_xian_ruan;
    /*关滑涩*/
    public float guan_hua_xi;
    /*关浮沉*/
    public float guan_fu_chen;
    /*关空实*/
    public float guan_kong_shi;
    /*尺弦软*/
    public float chi_xian_ruan;
    /*尺滑涩*/
    public float chi_hua_xi;
    /*尺浮沉*/
    public float chi_fu_chen;
    /*尺空实*/
    public float chi_kong_shi;
    /*数脉*/
    public float shu_chi;
    /*寸半径强度*/
    public float cun_amp_max;
    /*寸主波强度*/
    public int cun_emerge_force;
    /*寸全宽*/
    public float cun_width;
    /*寸峰宽比*/
    public int cun_a_w_ratio;
    /*寸收驰度*/
    public int cun_vital_pres;
    /*关半径强度*/
    public float guan_amp_max;
    /*关主波强度*/
    public int guan_emerge_force;
    /*关全宽*/
    public float guan_width;
    /*关峰宽比*/
    public int guan_a_w_ratio;
    /*关收弛度*/
    public int guan_vital_pres;
    /*尺半径强度*/
    public float chi_amp_max;
    /*尺主波强度*/
    public int chi_emerge_force;
    /*尺全宽*/
    public float chi_width;
    /*尺峰宽比*/
    public int chi_a_w_ratio;
    /*尺收驰度*/
    public int chi_vital_pres;
    /*寸*/
    public String cun_desc;
    /*关*/
    public String guan_desc;
    /*尺*/
    public String chi_desc;
    /*数脉*/
    public String shuchi_desc;
    /*脉象参数*/
    public Object[] shu, chi, hua, xi, xian, ruan, fu, chen, shi, kong;
    /*流利圆畅分数*/
    public float score;
    /*0：不包含气血，1：包含气血*/
    public int cal_qiblood = 1;
    /**
     * fill always sets this to 0.
     */
    public int channel_id;
    /*寸实性*/
    public int cun_solid;
    /*关实性*/
    public int guan_solid;
    /*尺实性*/
    public int chi_solid;
    /*时区*/
    public String timezone;
    /*测量时间*/
    public String time;

    /**
     * Only these two fields get constructor defaults; other references start null and numbers
     * start at 0, apart from cal_qiblood, which starts at 1.
     */
    public PP() {
        access_session = "";
        app_name = "20";
    }

    /**
     * Returns a fresh PP filled by fill. No argument is null-checked, so pw, pf, pc and pt must
     * all be non-null or a NullPointerException is thrown partway through filling.
     */
    public static PP getParams(String appId, String uid, String system_name, String system_version, String device_model
            , String consumer, String provider, Pulsebean pw, PulseFigure pf, PulseCharacter pc, TotalPulse pt) {
        return fill(new PP(), appId, uid, system_name, system_version, device_model, consumer, provider, pw, pf, pc, pt);
    }

    /**
     * Fills pp as getParams describes; PulseParam builds its request on the same fields.
     */
    static <T extends PP> T fill(T pp, String appId, String uid, String system_name, String system_version, String device_model
            , String consumer, String provider, Pulsebean pw, PulseFigure pf, PulseCharacter pc, TotalPulse pt) {
        // Identity fields are copied straight across. channel_id is forced to 0 and, further down,
        // cal_qiblood to 1, whatever pp held before.
        pp.appId = appId;
        pp.uid = uid;
        pp.system_name = system_name;
        pp.system_version = system_version;
        pp.device_model = device_model;
        pp.channel_id = 0;
        pp.consumer = consumer;
        pp.provider = provider;
        pp.heart_rate = pw.heart_rate;
        // toServerData is called once. Its ten arrays are assigned by reference, so pp holds the
        // same array objects as the returned PulseToServer.
        TotalPulse.PulseToServer pulseToServer = pt.toServerData();

        pp.shu = pulseToServer.shu;
        pp.chi = pulseToServer.chi;
        pp.hua = pulseToServer.hua;
        pp.xi = pulseToServer.xi;
        pp.xian = pulseToServer.xian;
        pp.ruan = pulseToServer.ruan;
        pp.fu = pulseToServer.fu;
        pp.chen = pulseToServer.chen;
        pp.shi = pulseToServer.shi;
        pp.kong = pulseToServer.kong;
        // pf.cgcs must be non-null and hold at least three entries: index 0 feeds the cun fields,
        // 1 the guan fields and 2 the chi fields, or get throws. Each entry supplies xian, hua, fu
        // and shi to the matching pair-named field, for example hua into cun_hua_xi.
        pp.cun_xian_ruan = pf.cgcs.get(0).xian;
        pp.cun_hua_xi = pf.cgcs.get(0).hua;
        pp.cun_fu_chen = pf.cgcs.get(0).fu;
        pp.cun_kong_shi = pf.cgcs.get(0).shi;
        pp.guan_xian_ruan = pf.cgcs.get(1).xian;
        pp.guan_hua_xi = pf.cgcs.get(1).hua;
        pp.guan_fu_chen = pf.cgcs.get(1).fu;
        pp.guan_kong_shi = pf.cgcs.get(1).shi;
        pp.chi_xian_ruan = pf.cgcs.get(2).xian;
        pp.chi_hua_xi = pf.cgcs.get(2).hua;
        pp.chi_fu_chen = pf.cgcs.get(2).fu;
        pp.chi_kong_shi = pf.cgcs.get(2).shi;
        // shu_chi takes the shu score of entry 0 only.
        pp.shu_chi = pf.cgcs.get(0).shu;

        // amp_max and width are divided by 100f, producing floats; for example a value of 1234
        // becomes 12.34. emerge_force, a_w_ratio, vital_pres and solid are copied without scaling.
        pp.cun_amp_max = pc.cun_amp_max / 100f;
        pp.cun_emerge_force = pc.cun_emerge_force;
        pp.cun_width = pc.cun_width / 100f;
        pp.cun_a_w_ratio = pc.cun_a_w_ratio;
        pp.cun_vital_pres = pc.cun_vital_pres;
        pp.guan_amp_max = pc.guan_amp_max / 100f;
        pp.guan_emerge_force = pc.guan_emerge_force;
        pp.guan_width = pc.guan_width / 100f;
        pp.guan_a_w_ratio = pc.guan_a_w_ratio;
        pp.guan_vital_pres = pc.guan_vital_pres;
        pp.chi_amp_max = pc.chi_amp_max / 100f;
        pp.chi_emerge_force = pc.chi_emerge_force;
        pp.chi_width = pc.chi_width / 100f;
        pp.chi_a_w_ratio = pc.chi_a_w_ratio;
        pp.chi_vital_pres = pc.chi_vital_pres;
        pp.cun_solid = pc.cun_solid;
        pp.guan_solid = pc.guan_solid;
        pp.chi_solid = pc.chi_solid;
        // pw.desc must be non-null; its four strings are copied as they are.
        pp.cun_desc = pw.desc.cun;
        pp.guan_desc = pw.desc.guan;
        pp.chi_desc = pw.desc.chi;
        pp.shuchi_desc = pw.desc.shuchi;
        pp.cal_qiblood = 1;
        pp.score = pw.score;
        Date date = new Date();
        // On Android the ZZZZ pattern gives a GMT offset such as GMT+08:00, which the replace
        // turns into UTC+08:00. Text without GMT passes through unchanged.
        SimpleDateFormat timezoneFormat = new SimpleDateFormat("ZZZZ", Locale.getDefault());
        pp.timezone = timezoneFormat.format(date).replace("GMT", "UTC");
        // A second Date is created here, so time can differ by a few milliseconds from the instant
        // used for timezone. It is local wall-clock time in the default zone, with the offset
        // carried only by timezone.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        pp.time = timeFormat.format(new Date());
        return pp;
    }

    @Override
    public String toString() {
        // Arrays.toString prints array contents rather than identity hashes, and prints null
        // arrays as null.
        return "PP{" +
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
