/*
 * HTTP callback that adds an overdue notification beside response and error.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.net;

public interface TokenOverDueHttpImpl<T> extends HttpImpl<T> {
    void overdue();

    @Override
    void showResponse(T response);

    @Override
    void showError(String err);
}
