/*
 * Runs one guided pulse measurement on a USB device and then uploads and checks its result. init
 * reads the chosen hand from the Intent, starts measuring once the pressure view is laid out, and
 * feeds incoming samples to the pressure and real-time graph views. When the base class reports
 * the measurement finished, the CSV is uploaded (after a storage-permission check), its access URL
 * is saved to the server, and a CountDownTimer polls for the result until a reply arrives or time
 * runs out. mCountTimer is shared between the polling, the result handler and onDestroy, and marks
 * whether polling is still live.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.view.RxView;
import com.lanrinex.typulse.R;
import com.lanrinex.typulse.tyusbsdk.HandType;
import com.lanrinex.typulse.tyusbsdk.MeasureType;
import com.lanrinex.typulse.tyusbsdk.PressureViewNew;
import com.lanrinex.typulse.tyusbsdk.RealTimeDataGraphView;
import com.lanrinex.typulse.tyusbsdk.RealTimeDataItem;
import com.lanrinex.typulse.tyusbsdk.TYUsbDeviceActivity;
import com.lanrinex.typulse.tyusbsdk.UsbEvent;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseParamTen;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.net.TokenOverDueHttpImpl;
import com.lanrinex.typulse.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.LoadingView;
import com.lanrinex.typulse.tyusbsdk.pulse.util.OnClickNoDoubleListener;
import com.lanrinex.typulse.tyusbsdk.pulse.util.scenery.ElectricFanLoadingRenderer;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 测量

public class MeasureStepFlowActivity extends TYUsbDeviceActivity {

    /**
     * Hand chosen by the caller: 0 selects the left hand, any other value the right; a missing
     * extra defaults to 0.
     */
    private int hand;
    LinearLayout mLlBack;
    ImageView mIvBack;
    PressureViewNew mPv;
    RealTimeDataGraphView mRealTimeView;

    ConstraintLayout mClLoading;

    LoadingView mLv;

    /**
     * Most recently shown dialog; the cancel dialogs reset it to null when dismissed with the left
     * button.
     */
    Dialog mDialog;

    /**
     * Non-null only while result polling is live; cleared when a result is handled or the activity
     * is destroyed.
     */
    private CountDownTimer mCountTimer;

    private String measureId;

    @Override
    @SuppressLint("CheckResult")
    protected void init() {
        // Keeps the display on for the whole measurement; onDestroy clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mLlBack = findViewById(R.id.ll_back);
        mIvBack = findViewById(R.id.iv_back);
        mPv = findViewById(R.id.pv);
        mRealTimeView = findViewById(R.id.realtime_view);
        mClLoading = findViewById(R.id.cl_loading);
        mLv = findViewById(R.id.lv);
        measureId = getIntent().getStringExtra("measureId");
        hand = getIntent().getIntExtra("hand", 0);
        mIvBack.setColorFilter(ContextCompat.getColor(this, R.color.white)); // 白色

        // throttleFirst lets only the first tap in each one-second window through, so quick
        // repeated taps open a single cancel dialog.
        RxView.clicks(mLlBack)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showCancelDialog();
                    }
                });
        ElectricFanLoadingRenderer renderer = new ElectricFanLoadingRenderer.Builder(this)
                .build();
        // A repeat count of 0 is set on the renderer before it is attached to the loading view and
        // started.
        renderer.setRepeatCount(0);
        mLv.setLoadingRenderer(renderer);
        mLv.startAnimation();

        // 防止点击show出来的loading界面底下的按键
        mClLoading.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {

            }
        });

        // Posting to the view queues the start until the pressure view is attached, so
        // startMeasure and mPv.start run after layout rather than inside init.
        mPv.post(new Runnable() {
            @Override
            public void run() {
                // 传入用户选择的手别
                /*
                0 左
                1 右
                 */
                startMeasure((hand == 0 ? HandType.LEFT_HAND : HandType.RIGHT_HAND), MeasureType.STEP_TYPE);
                mPv.start();
            }
        });
    }

    // dialog
    private void showCancelDialog() {
        // Confirming tells the device to cancel before closing; no result code is set on this
        // path.
        mDialog = DialogTipUtil.showSelectDialog(MeasureStepFlowActivity.this,
                getString(R.string.measure_cancel),
                getString(R.string.measure_cancel_tip),
                R.string.app_cancel,
                R.string.app_confirm, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        mDialog = null;
                    }

                    @Override
                    public void rightClick() {
                        sendCancelMeasureCommand();
                        finish();
                    }
                });
    }

    // -------------------------------- TYUsbDeviceActivity -----------------------------------
    @Override
    protected int initLayoutResId() {
        return R.layout.activity_measure_step_flow;
    }

    @Override
    protected void onMeasureDataReceived(long currentTime, long totalTime, String[] measureData) {
        // Takes the element at index 97 as a float and scales it down by 100, so "12345" becomes
        // 123.45; a non-numeric value there throws NumberFormatException.
        mPv.addPressure(Float.parseFloat(measureData[97]) / 100f);
    }

    @Override
    protected void onMeasureFinished() {
        // The base class handles its own end-of-measurement work first; the upload starts only
        // after that.
        super.onMeasureFinished();

        // save the pressure CSV data and upload it
        int storagePermission = ActivityCompat.checkSelfPermission(MeasureStepFlowActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermission == PackageManager.PERMISSION_GRANTED) {
            uploadCsv();
        } else {
            // Without the permission, the tip asks for it, and the upload resumes from
            // onPermissionGet once it is granted.
            popupPermissionTip(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_2);
        }
    }

    @Override
    protected void onPermissionGet(int requestCode) {
        // The request code is not checked, so any granted permission continues the upload.
        uploadCsv();
    }

    private void uploadCsv() {
        // The loading overlay is shown through runOnUiThread so the view changes run on the main
        // thread whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        final String uid = LanrinexManager.getInstance().getUid();

        // On success the CSV's access URL is saved to the server; on failure the user is told and
        // the screen closes.
        uploadCSV(uid, new OssInterface() {
            @Override
            public void onStartUpload() {
            }

            @Override
            public void onSuccessUpload(final String accessUrl) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                // upload the test data (some information and the data access url) to the server.
                PulseParamTen pulseParam = PulseParamTen.getParams(
                        "", hand, "20",
                        "Android", Build.VERSION.SDK_INT + "",
                        uid, uid, accessUrl, 0, "F");
                uploadPulseData(pulseParam);
            }

            @Override
            public void onFailedUpload() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Even a failed upload closes with RESULT_OK once the user acknowledges
                        // the message.
                        DialogTipUtil.showIKnow(MeasureStepFlowActivity.this, getString(R.string.unify_8), new DialogTipUtil.CommonCallback_I() {
                            @Override
                            public void onSuccess(String content) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    }
                });
            }

        });
    }

    private void showLoading() {
        mClLoading.setVisibility(View.VISIBLE);
        mLv.startAnimation();
    }

    private void dismissLoading() {
        mLv.stopAnimation();
        mClLoading.setVisibility(View.GONE);
    }

    /**
     * Saves the measurement record; a successful save starts result polling, and an error shows a
     * message that closes the screen on OK. overdue does nothing, so in that case the loading view
     * stays up and no polling starts.
     */
    private void uploadPulseData(PulseParamTen pulseParam) {
        HttpUtil.getInstance().measurePulseSave(pulseParam, new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {

            }

            @Override
            public void showError(String msg) {
                mDialog = DialogTipUtil.showIKnow(MeasureStepFlowActivity.this,
                        getString(R.string.measure_data_uploading_failed),
                        new DialogTipUtil.CommonCallback_I() {
                            @Override
                            public void onSuccess(String content) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
            }

            @Override
            public void showResponse(String response) {
                startGetResultStatus();
            }
        });
    }

    private void startGetResultStatus() {
        // An existing timer is reused, and start() restarts it from the full duration.
        if (mCountTimer == null) {
            // Calls getResultStatus roughly every 3 seconds for 26 seconds, about nine polls;
            // onFinish then reports failure if no result handler has stopped the timer first.
            mCountTimer = new CountDownTimer(26000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getResultStatus();
                }

                @Override
                public void onFinish() {
                    mDialog = DialogTipUtil.showIKnow(MeasureStepFlowActivity.this,
                            getString(R.string.measure_data_uploading_failed),
                            new DialogTipUtil.CommonCallback_I() {
                                @Override
                                public void onSuccess(String content) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });
                }
            };
        }
        mCountTimer.start();
    }

    private void getResultStatus() {
        // Each tick sends one request; several may be in flight at once, and the first non-null
        // reply that arrives while the timer is set is the one handled.
        HttpUtil.getInstance().getMeasurePulseResult(new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {

            }

            @Override
            public void showError(String msg) {

            }

            @Override
            public void showResponse(String response) {
                // A null response is ignored and the timer keeps polling. Only a non-null response
                // ends the polling, closes the loading view and stops the timer below; one that
                // comes after the polling has ended (timer null) is ignored.
                if (response != null && mCountTimer != null) {
                    dismissLoading();
                    // jsonToMap stores every scalar as a string, so a JSON number is read here as
                    // text: {"measure_result":1} gives "1", which parses to 1. A result of 0 shows
                    // the failure dialog, and any other value closes the screen at once. A reply
                    // that is empty, not JSON or has no numeric measure_result counts as 0.
                    int status;
                    try {
                        Map<String, Object> map = jsonToMap(response);
                        status = Integer.valueOf((String) map.get("measure_result"));
                    } catch (RuntimeException e) {
                        status = 0;
                    }
                    if (status != 0) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        mDialog = DialogTipUtil.showIKnow(MeasureStepFlowActivity.this,
                                getString(R.string.measure_data_uploading_failed),
                                new DialogTipUtil.CommonCallback_I() {
                                    @Override
                                    public void onSuccess(String content) {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });

                    }

                    //取消计时器
                    if (mCountTimer != null) {
                        // Cancelling and nulling the timer stops further ticks and onFinish, so
                        // the timeout dialog is not shown after a result has been handled.
                        mCountTimer.cancel();
                        mCountTimer = null;
                    }
                }
            }
        });
    }


    @Override
    protected void onReceiveRealTimeData(RealTimeDataItem item) {
        // Each real-time sample becomes a line point on the graph.
        mRealTimeView.addLinePoint(item);
    }

    @Override
    protected void onReceivePeriodicFeatureData(List<Integer> bubbleList) {
        // Periodic feature values are drawn as bubble points on the same graph.
        mRealTimeView.addBubblePoint(bubbleList);
    }

    @Override
    protected void onUsbDetached() {
        super.onUsbDetached();

        // Once the user acknowledges, a UsbEvent is posted on the default EventBus before the
        // screen closes.
        mDialog = DialogTipUtil.showIKnow(MeasureStepFlowActivity.this, getString(R.string.usb_detach_tip), new DialogTipUtil.CommonCallback_I() {
            @Override
            public void onSuccess(String content) {
                EventBus.getDefault().post(new UsbEvent());
                finish();
            }
        });
    }


    @Override
    protected boolean fitSystemWindows() {
        // The base class uses these two hooks for window setup: content is not fitted to system
        // windows and the status bar is translucent.
        return false;
    }

    @Override
    protected boolean translucentStatus() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The system back action is replaced by the same confirm-to-cancel flow as the on-screen
        // back arrow.
        showBackCancelDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the keep-screen-on flag set in init.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 停止轮询，之后到达的结果也不再处理
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
    }

    // dialog
    private void showBackCancelDialog() {
        mDialog = DialogTipUtil.showSelectDialog(MeasureStepFlowActivity.this,
                getString(R.string.measure_cancel),
                getString(R.string.measure_cancel_tip),
                R.string.app_cancel,
                R.string.app_confirm, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        mDialog = null;
                    }

                    @Override
                    public void rightClick() {
                        // Like the back-arrow dialog, the device is told to cancel before the
                        // screen closes.
                        sendCancelMeasureCommand();
                        finish();
                    }
                });
    }

    /**
     * Converts a JSON object or array into nested maps: object members keep their keys, and array
     * elements are keyed by index as text, so [5,{"a":1}] gives {"0":"5","1":{"a":"1"}}. Scalars,
     * including a JSON null (stored as "null"), become trimmed strings. Text not starting with '['
     * or '{' logs an error and yields an empty map, malformed JSON yields null, and empty text
     * throws from charAt.
     */
    Map<String, Object> jsonToMap(String content) {
        content = content.trim();
        Map<String, Object> result = new HashMap<>();
        try {
            if (content.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object value = jsonArray.get(i);
                    if (value instanceof JSONArray || value instanceof JSONObject) {
                        // Nested containers are re-serialised and parsed recursively, so depth is
                        // limited only by the call stack.
                        result.put(i + "", jsonToMap(value.toString().trim()));
                    } else {
                        result.put(i + "", jsonArray.getString(i));
                    }
                }
                return result;
            }
            if (content.charAt(0) == '{') {
                JSONObject jsonObject = new JSONObject(content);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObject.get(key);
                    if (value instanceof JSONArray || value instanceof JSONObject) {
                        result.put(key, jsonToMap(value.toString().trim()));
                    } else {
                        result.put(key, value.toString().trim());
                    }
                }
                return result;
            }
            Log.e("异常", "json2Map: 字符串格式错误");
            return result;
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
        }
        return null;
    }
}
