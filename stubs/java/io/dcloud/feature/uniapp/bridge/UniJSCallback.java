/*
 * Stand-in for the uni-app runtime's JS callback (io.dcloud.feature.uniapp), which no registry here
 * serves: invoke hands data to JS once, invokeAndKeepAlive keeps the callback for later calls.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
