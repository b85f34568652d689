/*
 * Lets the user pick which hand to measure, then starts MeasureFlowActivity for a result. It
 * passes the hand (0 left, 1 right), a new random measureId and the forwarded screen_orientation
 * extra. Measuring can also start without a tap, either from the autoTest extras in init or from
 * an EventTestMaiMessage. That message arrives over the EventBus, which is registered in init and
 * unregistered in onDestroy. A RESULT_OK reply opens SuccessActivity with the same measureId, and
 * a UsbEvent closes this screen.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanrinex.typulse.R;
import com.lanrinex.typulse.tyusbsdk.UsbEvent;
import com.lanrinex.typulse.tyusbsdk.pulse.EventTestMaiMessage;
import com.lanrinex.typulse.tyusbsdk.pulse.util.OnClickNoDoubleListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.UUID;

/**
 * 选择测左手还是右手
 */
public class MeasureHandsActivity extends BaseActivity {

    /**
     * MeasureFlowActivity passes this to setResult when the upload, the save or the analysis
     * fails, and RESULT_OK when the analysis succeeded.
     */
    public static final int RESULT_MEASURE_FAIL = RESULT_FIRST_USER;

    /**
     * Request code matched in onActivityResult; only results carrying it can open the report.
     */
    private static final int REQUEST_MEASURE = 1;

    ImageView mIvBack;
    TextView mTvLeft;
    TextView mTvRight;
    TextView mTvDeviceName;
    /**
     * Id from the latest toMeasure call; onActivityResult passes it on, so it has to be the id of
     * the measurement whose result comes back.
     */
    private String measureId;

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_measure_hands;
    }

    @Override
    protected void init() {
        mIvBack = findViewById(R.id.iv_back);
        mTvLeft = findViewById(R.id.tv_left);
        mTvRight = findViewById(R.id.tv_right);
        mTvDeviceName = findViewById(R.id.tv_device_name);
        // 首页连接的设备名
        mTvDeviceName.setText(getIntent().getStringExtra("deviceName"));
        mIvBack.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        mTvLeft.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                toMeasure(0);
            }
        });
        mTvRight.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {
                toMeasure(1);
            }
        });
        EventBus.getDefault().register(this);
        // LanrinexManager.toDirectMeasure：直接开始测量指定的手
        if (getIntent().getBooleanExtra("autoTest", false)) {
            // isAutoTestLeftHand true selects hand 0; otherwise hand 1 is used, also when the
            // extra is missing.
            toMeasure(getIntent().getBooleanExtra("isAutoTestLeftHand", false) ? 0 : 1);
        }
    }

    /**
     * 测量左手(0)或右手(1)，每次测量一个新的测量id
     */
    private void toMeasure(int hand) {
        // A new UUID for each launch gives every measurement its own id, even a repeat of the same
        // hand.
        measureId = UUID.randomUUID().toString();
        Intent intent = new Intent(this, MeasureFlowActivity.class);
        intent.putExtra("hand", hand);
        intent.putExtra("measureId", measureId);
        // The orientation extra is passed on, or SCREEN_ORIENTATION_UNSPECIFIED when this screen
        // got none.
        intent.putExtra("screen_orientation", getIntent().getIntExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        startActivityForResult(intent, REQUEST_MEASURE);
    }

    // LanrinexManager.toGoMeasure：如同点击
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTestMaiMessage message) {
        // message.hand is passed on unchecked; MeasureFlowActivity treats 0 as left and any other
        // value as right.
        toMeasure(message.hand);
    }

    // 测量页提示设备已拔出
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UsbEvent event) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 测量成功时打开报告页；失败（RESULT_MEASURE_FAIL）或取消时留在本页
        if (requestCode == REQUEST_MEASURE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, SuccessActivity.class);
            intent.putExtra("measureId", measureId);
            intent.putExtra("screen_orientation", getIntent().getIntExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in init, so the bus keeps no reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
