/*
 * Callback pair that receives either a typed response or an error message.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.net;

/**
 * Http回调接口
 */
public interface HttpImpl<T> {

    void showResponse(T response);

    void showError(String err);

}
