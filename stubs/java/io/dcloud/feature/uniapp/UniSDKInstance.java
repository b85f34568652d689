/*
 * Stand-in for the uni-app runtime's SDK instance (io.dcloud.feature.uniapp), which no registry here
 * serves: only what this project calls. The host creates it with its Activity as the context.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
