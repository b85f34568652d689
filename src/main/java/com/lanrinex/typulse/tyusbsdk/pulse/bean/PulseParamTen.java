/*
 * Holds one USB measurement record for the pulse/save request. getParams mixes caller values with
 * the measure id, device model and versions read from the USBDataTemp singleton.
 * HttpUtil.measurePulseSave then replaces access_session with the current session and sends every
 * public field as JSON.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

import com.lanrinex.typulse.tyusbsdk.USBDataTemp;

/**
 * USB脉诊仪的测量记录：测量数据在CSV文件里，这里只有测量信息和CSV的访问地址。
 * 测量id、设备型号和版本取自 USBDataTemp（设备在测量中返回的数据）。
 */
public class PulseParamTen {
    public String access_session, measure_id, app_name;
    public String system_name, system_version, device_model;
    public String firmware_version, hardware_version, alg_version;
    public String consumer, provider;
    /*测量手 0:左手，1：右手*/
    public int hand;
    /*CSV文件访问地址*/
    public String csv_url;
    public int channel_id;
    /*CSV数据格式*/
    public String data_type;

    public static PulseParamTen getParams(String access_session, int hand, String app_name, String system_name, String system_version,
                                          String consumer, String provider, String csvUrl, int channel_id, String data_type) {
        // USBDataTemp must already hold the current measurement's data, or the record gets
        // whatever values it has at the time of the call.
        USBDataTemp temp = USBDataTemp.getInstance();
        PulseParamTen param = new PulseParamTen();
        param.access_session = access_session;
        param.measure_id = temp.measure_id;
        param.app_name = app_name;
        param.system_name = system_name;
        param.system_version = system_version;
        param.device_model = temp.device_model;
        param.firmware_version = temp.firmware_version;
        param.hardware_version = temp.hardware_version;
        param.alg_version = temp.alg_version;
        param.consumer = consumer;
        param.provider = provider;
        param.hand = hand;
        param.csv_url = csvUrl;
        param.channel_id = channel_id;
        param.data_type = data_type;
        return param;
    }
}
