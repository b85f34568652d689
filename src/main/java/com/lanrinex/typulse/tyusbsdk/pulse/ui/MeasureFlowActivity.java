/*
 * Runs one pulse measurement on the USB device and then sends its result to a server. init wires
 * the views, starts measuring the hand given in the intent and prepares speech output. The base
 * class then reports status, progress, real-time points, periodic feature times and amplitudes
 * through the overridden callbacks, which feed the graph views and speak each status. When
 * measuring finishes, the CSV is uploaded, its url is saved with a pulse record, and a
 * CountDownTimer polls for the analysis result. The screen ends with RESULT_OK, with
 * MeasureHandsActivity.RESULT_MEASURE_FAIL after an acknowledged failure dialog, or with
 * RESULT_CANCELED by default after a confirmed cancel or a USB detach; mDialog and mCountTimer are
 * shared by these steps and cleared in onDestroy.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.view.RxView;
import com.lanrinex.typulse.R;
import com.lanrinex.typulse.tyusbsdk.HandType;
import com.lanrinex.typulse.tyusbsdk.MeasureType;
import com.lanrinex.typulse.tyusbsdk.RealTimeAmpGraphView;
import com.lanrinex.typulse.tyusbsdk.RealTimeDataGraphView;
import com.lanrinex.typulse.tyusbsdk.RealTimeDataItem;
import com.lanrinex.typulse.tyusbsdk.RealTimeMeasureStatus;
import com.lanrinex.typulse.tyusbsdk.RealTimeMeasureView;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureFlowActivity extends TYUsbDeviceActivity {

    LinearLayout mLlBack;
    ImageView mIvBack;
    RealTimeMeasureView measureView;
    RealTimeDataGraphView realtimeView;
    RealTimeAmpGraphView ampView;
    ConstraintLayout mClLoading;
    LoadingView mLv;

    TextView mTvTitle1;
    TextView mTvTitle2;

    /**
     * Created in initTTS, spoken to on every status change, stopped and shut down in onDestroy.
     */
    private TextToSpeech textToSpeech;// TTS
    /**
     * Non-null from the first startGetResultStatus until a non-null poll reply or onDestroy
     * cancels it and sets it back to null; getResultStatus reads null as "polling is over".
     */
    private CountDownTimer mCountTimer;
    /**
     * Holds the last dialog opened here so onDestroy can dismiss it; the cancel dialogs' left
     * button clears it.
     */
    Dialog mDialog;
    private String measureId;
    /**
     * 0 selects the left hand and any other value the right; the same value also goes into the
     * saved pulse record.
     */
    private int hand;

    @SuppressLint("CheckResult")
    @Override
    protected void init() {
        mLlBack = findViewById(R.id.ll_back);
        mIvBack = findViewById(R.id.iv_back);
        measureView = findViewById(R.id.rtmv);
        realtimeView = findViewById(R.id.rtdgv);
        ampView = findViewById(R.id.rtagv);
        mClLoading = findViewById(R.id.cl_loading);
        mLv = findViewById(R.id.lv);
        mTvTitle1 = findViewById(R.id.title_1);
        mTvTitle2 = findViewById(R.id.title_2);
        measureId = getIntent().getStringExtra("measureId");
        // A missing extra gives 0, so the left hand is measured by default.
        hand = getIntent().getIntExtra("hand", 0);

        // The screen stays on for as long as this activity lives; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIvBack.setColorFilter(ContextCompat.getColor(this, R.color.white));

        // throttleFirst lets the first tap through and drops any others in the next second, so
        // repeated taps open at most one cancel dialog per second.
        RxView.clicks(mLlBack)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showCancelDialog();
                    }
                });
        ElectricFanLoadingRenderer renderer = new ElectricFanLoadingRenderer.Builder(this).build();
        renderer.setRepeatCount(0);
        mLv.setLoadingRenderer(renderer);
        mLv.startAnimation();
        // The empty listener makes the loading overlay clickable, so it takes the taps itself
        // instead of passing them to the views beneath it.
        mClLoading.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {

            }
        });

        // Posting through the back icon's handler runs the start on the main thread 300 ms after
        // init returns; hand 0 maps to LEFT_HAND, anything else to RIGHT_HAND, and the step
        // measure type is always used.
        mIvBack.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMeasure(hand == 0 ? HandType.LEFT_HAND : HandType.RIGHT_HAND, MeasureType.STEP_TYPE);
                measureView.startTimerCountDown();
            }
        }, 300);
        initTTS();
    }

    /**
     * 初始化语音合成
     */
    private void initTTS() {
        // The listener runs later, once the engine has bound; pitch and rate are only set after a
        // successful init with Chinese available.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    //设置中文语言
                    int result = textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
                    // Only these two codes count as failure; other results, such as the language
                    // or the language-and-country being available, go on to set the normal pitch
                    // 1.0 and rate 1.
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.d("TextToSpeech", "Not Support Chinese");
                    } else {
                        textToSpeech.setPitch(1.0f);
                        textToSpeech.setSpeechRate(1);
                    }
                } else {
                    Log.d("TextToSpeech", "Failed");
                }
            }
        });
    }

    /**
     * Overrides only to delegate, so behaviour is the base class's.
     */
    @Override
    public void sendMeasureStartCommand() {
        super.sendMeasureStartCommand();
    }

    /**
     * 手动取消测量弹窗
     */
    private void showCancelDialog() {
        // Opened from the throttled taps on the back area; the left button only clears mDialog, so
        // measuring carries on.
        mDialog = DialogTipUtil.showSelectDialog(this,
                getString(R.string.measure_cancel),
                getString(R.string.measure_cancel_tip),
                R.string.app_cancel, R.string.app_confirm,
                new DialogTipUtil.OptionClickCallback_I() {

                    @Override
                    public void leftClick() {
                        mDialog = null;
                    }

                    @Override
                    public void rightClick() {
                        // Like the back-key dialog, this sends the cancel command to the device
                        // before closing.
                        sendCancelMeasureCommand();
                        finish();
                    }
                });
    }

    @Override
    protected int initLayoutResId() {
        return R.layout.activity_measure_flow;
    }
    /**
     * Clears the first title, shows the status text in the second and speaks it; QUEUE_FLUSH drops
     * any utterance still queued, so only the latest status is heard.
     */
    @Override
    protected void onMeasureStatusChanged(RealTimeMeasureStatus status) {
        // 当前测量状态改变
        mTvTitle1.setText("");
        mTvTitle2.setText(status.getDescription());
        if (status == RealTimeMeasureStatus.START_MEASURE) {
            // 开始测量时启动倒计时
            measureView.startTimerCountDown();
        }

        if (status == RealTimeMeasureStatus.WAITING_INFLATE) {

        } else if (status == RealTimeMeasureStatus.START_MEASURE) {
            measureView.startTimerCountDown();

        } else if (status == RealTimeMeasureStatus.FINISH_MEASURE || status == RealTimeMeasureStatus.END_MEASURE) {

        }
        // 语音播报
        textToSpeech.speak(status.getDescription(), TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    protected void onMeasureDataReceived(long currentTime, long totalTime, String[] measureData) {
        // The string at index 98 is parsed and integer-divided by 100, e.g. "2350" becomes 23; the
        // array needs at least 99 entries and a numeric value there, or the call throws.
        measureView.setProgressValue(Integer.valueOf(measureData[98])/100);
    }

    @Override
    protected void onReceiveAmplitudeData(List<Integer> amplitudes) {
        // Each batch of amplitudes is added with measureView.getNowTime() as its time.
        ampView.addData(amplitudes,measureView.getNowTime());
    }

    @Override
    protected void onMeasureInOtherStatus(String[] measureData) {
        // Same progress update as onMeasureDataReceived, for frames the base class reports outside
        // that callback; it is skipped while measureView is unset.
        if(measureView != null) {
            measureView.setProgressValue(Integer.valueOf(measureData[98]) / 100);
        }
    }

    @Override
    protected void onMeasureFinished() {
        super.onMeasureFinished();

        // The base handling runs first; onPermissionGet continues the upload if the storage
        // permission is granted later.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 测量完成后，上传CSV文件
            uploadCsv();
        } else {
            // 未授权，弹出权限提示
            popupPermissionTip(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_2);
        }

    }

    @Override
    protected void onReceiveRealTimeData(RealTimeDataItem realtimeData) {
        // Real-time samples and periodic feature times go to the same graph view, one as line
        // points and the other as bubbles.
        realtimeView.addLinePoint(realtimeData);
    }

    @Override
    protected void onReceivePeriodicFeatureData(List<Integer> periodTimes) {
        realtimeView.addBubblePoint(periodTimes);
    }

    /**
     * requestCode is not checked, so any granted request starts the upload.
     */
    @Override
    protected void onPermissionGet(int requestCode) {
        // 权限获取成功后，重新上传CSV文件
        uploadCsv();
    }

    /**
     * Shows the loading overlay, uploads the CSV under the manager's uid and, on success, saves a
     * pulse record with the returned url; the overlay stays up until getResultStatus gets a reply.
     * A failed upload ends the screen with RESULT_MEASURE_FAIL once the user acknowledges the
     * dialog.
     */
    private void uploadCsv() {
        // runOnUiThread runs the view change at once when already on the main thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        String uid = LanrinexManager.getInstance().getUid();
        uploadCSV(uid,new OssInterface() {
            @Override
            public void onStartUpload() {


            }

            @Override
            public void onSuccessUpload(final String url) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                // 测量完成后上传测量实体数据至服务器，url为上传成功后返回的CSV文件路径
                PulseParamTen pulseParam = PulseParamTen.getParams("", hand, "20", "Android",Build.VERSION.SDK_INT+"",uid,uid,url,0,"F");
                uploadPulseData(pulseParam);
            }

            @Override
            public void onFailedUpload() {
                // 上传失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogTipUtil.showIKnow(MeasureFlowActivity.this,
                                getString(R.string.unify_8), new DialogTipUtil.CommonCallback_I() {

                                    @Override
                                    public void onSuccess(String successData) {
                                        setResult(MeasureHandsActivity.RESULT_MEASURE_FAIL);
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

    /**
     * The overlay is hidden only here, and this runs only once a poll reply arrives.
     */
    private void dismissLoading() {
        mLv.stopAnimation();
        mClLoading.setVisibility(View.GONE);
    }

    /**
     * 测量完成，上传测量实体数据
     */
    private void uploadPulseData(PulseParamTen pulseParam) {

        // A save error shows a failure dialog whose acknowledgement finishes with
        // RESULT_MEASURE_FAIL; a successful save starts polling; the overdue callback does
        // nothing.
        HttpUtil.getInstance().measurePulseSave(pulseParam, new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {

            }

            @Override
            public void showError(String error) {
                mDialog = DialogTipUtil.showIKnow(MeasureFlowActivity.this,
                        getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {

                            @Override
                            public void onSuccess(String successData) {
                                setResult(MeasureHandsActivity.RESULT_MEASURE_FAIL);
                                finish();
                            }
                        });
            }

            @Override
            public void showResponse(String responseEntity) {
                // 上传成功后开启定时器，轮询获取测量分析结果
                startGetResultStatus();
            }
        });
    }

    /**
     * 定时器，间隔3秒轮询，最长26秒
     */
    private void startGetResultStatus() {
        // The timer is built once and reused, and start() on it restarts the 26-second window; the
        // first poll goes out right away, then about every 3 seconds until the window ends.
        if (mCountTimer == null) {
            mCountTimer = new CountDownTimer(26 * 1000, 3 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 每次轮询调用测量接口获取测量分析结果
                    getResultStatus();
                }

                @Override
                public void onFinish() {
                    // 轮询超时，提示数据上传失败
                    mDialog = DialogTipUtil.showIKnow(MeasureFlowActivity.this,
                            getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {

                                @Override
                                public void onSuccess(String successData) {
                                    setResult(MeasureHandsActivity.RESULT_MEASURE_FAIL);
                                    finish();
                                }
                            });
                }
            };
        }
        mCountTimer.start();
    }

    /**
     * 查询状态
     */
    private void getResultStatus() {

        // Each tick sends its own request, so several replies can be pending at once; the first
        // non-null one handled below nulls mCountTimer, and that makes the later ones do nothing.
        HttpUtil.getInstance().getMeasurePulseResult(new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {

            }

            @Override
            public void showError(String error) {

            }

            @Override
            public void showResponse(String usbResultStatus) {

                // Only a non-null response stops polling; errors and null responses leave the
                // timer running until the next tick or onFinish. A reply that comes after the
                // polling has ended (timer null) is ignored.
                if (usbResultStatus != null && mCountTimer != null) {
                    dismissLoading();
                    // jsonToMap stores scalar values as strings, so the code is read as a String
                    // and then parsed. A reply that is empty, not JSON or has no numeric
                    // measure_result counts as code 0.
                    int resultCode;
                    try {
                        Map usbResult = jsonToMap(usbResultStatus);
                        resultCode = Integer.valueOf((String) usbResult.get("measure_result"));
                    } catch (RuntimeException e) {
                        resultCode = 0;
                    }
                    // Any nonzero code, negative ones included, counts as success:
                    // {"measure_result":2} is stored as "2", parses to 2 and finishes with
                    // RESULT_OK, while a JSON null becomes the string "null", fails to parse and
                    // gives 0.
                    if (resultCode == 0) {
                        // 结果码为0，提示数据上传失败
                        mDialog = DialogTipUtil.showIKnow(MeasureFlowActivity.this,
                                getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                                    @Override
                                    public void onSuccess(String successData) {
                                        setResult(MeasureHandsActivity.RESULT_MEASURE_FAIL);
                                        finish();
                                    }
                                });
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                    // finish() only schedules the close, so the timer still has to be cancelled
                    // here to stop further ticks from polling.
                    if (mCountTimer != null) {
                        mCountTimer.cancel();
                        mCountTimer = null;
                    }
                }


            }
        });
    }


    @Override
    protected void onUsbDetached() {
        super.onUsbDetached();
        // Acknowledging posts UsbEvent, which MeasureHandsActivity also handles by finishing, so
        // both screens close; no result is set here.
        mDialog = DialogTipUtil.showIKnow(MeasureFlowActivity.this,
                getString(R.string.usb_detach_tip), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String successData) {
                        // 发送UsbEvent并关闭当前页面
                        EventBus.getDefault().post(new UsbEvent());
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭TTS
        textToSpeech.stop();
        textToSpeech.shutdown();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A dialog still showing when the activity goes away would leak its window, so it is
        // dismissed here.
        if (mDialog!=null)mDialog.dismiss();
        // 停止轮询，之后到达的结果也不再处理
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
    }

    /**
     * Window hooks read by the base class: this screen is not fitted to system windows and uses a
     * translucent status bar.
     */
    @Override
    protected boolean fitSystemWindows() {
        return false;
    }

    @Override
    protected boolean translucentStatus() {
        return true;
    }

    /**
     * 拦截返回键，弹出取消测量确认框
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key alone does not close the screen;
        // only confirming the dialog does.
        showBackCancelDialog();
    }

    /**
     * 返回键取消测量确认弹窗
     */
    private void showBackCancelDialog() {

        // Same texts and outcomes as showCancelDialog: left keeps measuring, right sends the
        // cancel command and finishes with no result set.
        mDialog = DialogTipUtil.showSelectDialog(this, getString(R.string.measure_cancel), getString(R.string.measure_cancel_tip), R.string.app_cancel, R.string.app_confirm, new DialogTipUtil.OptionClickCallback_I() {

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

    /*json转map*/
    Map<String, Object> jsonToMap(String json) {
        // Turns JSON into nested maps: objects keep their keys, arrays use "0", "1" and so on as
        // keys, nested values recurse, and every scalar is stored as a string. For example
        // {"a":[1,{"b":true}]} gives {a={0="1", 1={b="true"}}}. Text that starts with neither [
        // nor { is logged and yields an empty map, a parse error yields null, and an empty string
        // throws from charAt.
        json = json.trim();
        Map<String, Object> map = new HashMap<String, Object>();
        //最外层解析
        try {
            if (json.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object value = jsonArray.get(i);
                    if (value instanceof JSONArray || value instanceof JSONObject)
                        map.put(i + "", jsonToMap(value.toString().trim()));
                    else
                        map.put(i + "", jsonArray.getString(i));
                }
            } else if (json.charAt(0) == '{') {
                JSONObject object = new JSONObject(json);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = object.get(key);
                    if (value instanceof JSONArray || value instanceof JSONObject)
                        map.put(key, jsonToMap(value.toString().trim()));
                    else
                        map.put(key, value.toString().trim());
                }

            } else {
                Log.e("异常", "json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            Log.e("异常", "json2Map: ", e);
            map = null;
        }
        return map;
    }

}
