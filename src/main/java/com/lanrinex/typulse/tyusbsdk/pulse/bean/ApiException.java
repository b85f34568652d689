/*
 * Exception that carries a status code and a message as public string fields, both shown by
 * toString.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.bean;

public class ApiException extends BaseException {
    public String status_code, msg;

    public ApiException(String status_code, String msg) {
        this.status_code = status_code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ApiException{" +
                "status_code='" + status_code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
