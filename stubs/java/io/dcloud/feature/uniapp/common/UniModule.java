/*
 * Stand-in for the uni-app runtime's native module base (io.dcloud.feature.uniapp), which no registry
 * here serves: the runtime sets mUniSDKInstance before it calls the module's methods.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
