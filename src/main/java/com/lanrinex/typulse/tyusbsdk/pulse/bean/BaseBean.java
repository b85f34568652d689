package com.lanrinex.typulse.tyusbsdk.pulse.bean;

/**
 * 服务器返回的外层结构，data 为原始 JSON 文本
 */
public class BaseBean {
    public String code, message, data;
}
