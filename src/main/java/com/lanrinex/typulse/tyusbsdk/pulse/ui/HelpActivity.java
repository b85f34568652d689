/*
 * Help screen: it shows activity_help, and tapping the back icon finishes it through an
 * OnClickNoDoubleListener.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.ui;

import android.view.View;

import com.lanrinex.typulse.R;
import com.lanrinex.typulse.tyusbsdk.pulse.util.OnClickNoDoubleListener;

/**
 * 测量帮助
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    protected void init() {
        findViewById(R.id.iv_back).setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }
}
