/*
 * Turns a JSON response string into a BaseBean with string code, message and data fields,
 * accepting either of two key names for code and for message.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.net;

import com.lanrinex.typulse.tyusbsdk.pulse.bean.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    public static BaseBean parse(String response) {
        BaseBean baseBean = new BaseBean();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // "code" wins over "status_code", and an absent key gives an empty string; for
            // example, {"status_code":200} yields code "200".
            if (jsonObject.has("code")) {
                baseBean.code = jsonObject.getString("code");
            } else if (jsonObject.has("status_code")) {
                baseBean.code = jsonObject.getString("status_code");
            } else {
                baseBean.code = "";
            }
            if (jsonObject.has("message")) {
                baseBean.message = jsonObject.getString("message");
            } else if (jsonObject.has("msg")) {
                baseBean.message = jsonObject.getString("msg");
            } else {
                baseBean.message = "";
            }
            if (jsonObject.has("data")) {
                // A nested object or array under "data" is stored as its JSON text.
                baseBean.data = jsonObject.getString("data");
            } else {
                baseBean.data = "";
            }
        } catch (JSONException e) {
            // Malformed input never escapes parse: code and data stay empty and the parser's error
            // text goes into message.
            e.printStackTrace();
            baseBean.code = "";
            baseBean.message = "JSON解析错误: " + e.getMessage();
            baseBean.data = "";
        }
        return baseBean;
    }
}
