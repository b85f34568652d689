package com.lanrinex.typulse.tyusbsdk.pulse.bean;

/**
 * 蓝牙脉诊仪的测量记录：PP 的参数，加上测量id、CSV 地址、设备版本和测量手
 */
public class PulseParam extends PP {
    /*心象图CSV文件地址，没有时为null*/
    public String csv_url;

    /**
     * Builds a record in two steps: fill sets the parameters shared with PP on a new instance,
     * then the measurement fields are set here. The three version ints become decimal text, e.g.
     * gjversion 12 gives firmware_version "12".
     */
    public static PulseParam getParams(String appId, String uid, String system_name, String system_version, String device_model
            , String consumer, String provider, Pulsebean pulse, PulseFigure pulseFigure, PulseCharacter pulseCharacter, TotalPulse totalPulse
            , String csvUrl, String measureId, int gjversion, int yjversion, int sjversion, int hand) {
        PulseParam param = fill(new PulseParam(), appId, uid, system_name, system_version, device_model, consumer, provider,
                pulse, pulseFigure, pulseCharacter, totalPulse);
        param.csv_url = csvUrl;
        param.measure_id = measureId;
        param.firmware_version = String.valueOf(gjversion);
        param.hardware_version = String.valueOf(yjversion);
        param.alg_version = String.valueOf(sjversion);
        param.hand = hand;
        return param;
    }
}
