package com.lanrinex.typulse.tyusbsdk.pulse.ui;

import android.app.Activity;
import android.os.Bundle;

public class MeasureHandsActivity extends Activity {

    /**
     * Value -1; MeasureFlowActivity passes -1 to setResult when it closes.
     */
    public static final int RESULT_MEASURE_FAIL = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
