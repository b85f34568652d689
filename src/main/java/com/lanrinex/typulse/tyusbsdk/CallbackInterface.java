/*
 * Package-private listener for tick and finish events, as CountTimer forwards them.
 */
package com.lanrinex.typulse.tyusbsdk;

interface CallbackInterface {
    void onTick(long millisUntilFinished);
    void onFinish();
}
