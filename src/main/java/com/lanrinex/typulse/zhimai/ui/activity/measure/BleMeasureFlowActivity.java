/*
 * Runs a Bluetooth pulse measurement screen. It registers a listener with the BleController
 * singleton, and once the layout has a width it fills three horizontal auto-scrolling strips (cun,
 * guan, chi) with placeholder images and starts measuring. Each real-time wave packet changes the
 * images not yet on screen and may resize the cells from the heart value. A finished result goes
 * one of two ways: it is saved directly over HTTP, or a CSV is first put to OSS, its URL is posted
 * with the heat-map data, and the result status is then polled every three seconds for up to 29
 * seconds. Almost every ending path sets RESULT_OK and finishes, usually after a one-button
 * dialog; a cancelled measurement finishes without setting a result.
 */
package com.lanrinex.typulse.zhimai.ui.activity.measure;

import android.app.Dialog;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.weldelio.bean.SanBuJiuHou;
import com.weldelio.ble.BleController;
import com.weldelio.ble.IMeasureListenerHeatMap;
import com.lanrinex.typulse.R;
import com.lanrinex.typulse.tyusbsdk.LogUtils;
import com.lanrinex.typulse.tyusbsdk.OssFileUtil;
import com.lanrinex.typulse.tyusbsdk.TYUsbDeviceActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseParam;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.TotalPulse;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.net.TokenOverDueHttpImpl;
import com.lanrinex.typulse.tyusbsdk.pulse.util.AutoScrollRecyclerView;
import com.lanrinex.typulse.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.LoadingView;
import com.lanrinex.typulse.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.MaiFlowAdapter;
import com.lanrinex.typulse.tyusbsdk.pulse.util.OnClickNoDoubleListener;
import com.lanrinex.typulse.tyusbsdk.pulse.util.QTimeUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.scenery.ElectricFanLoadingRenderer;
import com.lanrinex.typulse.zhimai.ui.activity.BleStateActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class BleMeasureFlowActivity extends BleStateActivity {
    /**
     * View references filled by initViews from the layout ids. They are null until init has run
     * it, so nothing may touch them earlier.
     */
    TextView mTvHand;
    ImageView mIvCancel;
    TextView mTvCun;
    TextView mTvGuan;
    TextView mTvChi;
    AutoScrollRecyclerView mAsrCun;
    AutoScrollRecyclerView mAsrGuan;
    AutoScrollRecyclerView mAsrChi;
    ImageView mIvHand;
    ConstraintLayout mClLoading;
    LoadingView mLv;
    private Dialog mDialog;

    /**
     * Hand side read from BleController in init. Only HAND_LEFT selects the left text and image.
     */
    private int hand;

    /**
     * Each adapter is created once in initFlow and holds the list of drawable ids its strip shows.
     * changeFlowImg and changeWidth both work on these lists.
     */
    private MaiFlowAdapter cunAdapter, guanAdapter, chiAdapter;
    /**
     * Cells currently fitting one strip width. It starts at 4 to match the width/4 cell size set
     * in initFlow, so changeWidth resizes only when the heart-based count first differs from 4.
     */
    private int cellsPerRow = 4;
    /**
     * Each of the three image tables has 15 entries indexed by a wave level from 0 to 14, the
     * range changeFlowImg clamps to. Entry 0 is the shared mai_0 image. data[1] of a packet picks
     * the table: 1 gives xi, 2 gives hua, and any other value gives chang.
     */
    private int[] changImgIds = {R.drawable.mai_0, R.drawable.chang_2, R.drawable.chang_4, R.drawable.chang_6
            , R.drawable.chang_8, R.drawable.chang_10, R.drawable.chang_12, R.drawable.chang_14, R.drawable.chang_16,
            R.drawable.chang_18, R.drawable.chang_20, R.drawable.chang_25, R.drawable.chang_30, R.drawable.chang_35, R.drawable.chang_40};
    private int[] xiImgIds = {R.drawable.mai_0, R.drawable.xi_2, R.drawable.xi_4, R.drawable.xi_6
            , R.drawable.xi_8, R.drawable.xi_10, R.drawable.xi_12, R.drawable.xi_14, R.drawable.xi_16,
            R.drawable.xi_18, R.drawable.xi_20, R.drawable.xi_25, R.drawable.xi_30, R.drawable.xi_35, R.drawable.xi_40};
    private int[] huaImgIds = {R.drawable.mai_0, R.drawable.hua_2, R.drawable.hua_4, R.drawable.hua_6
            , R.drawable.hua_8, R.drawable.hua_10, R.drawable.hua_12, R.drawable.hua_14, R.drawable.hua_16,
            R.drawable.hua_18, R.drawable.hua_20, R.drawable.hua_25, R.drawable.hua_30, R.drawable.hua_35, R.drawable.hua_40,};
    /**
     * Polling timer for the result status. It is non-null from startGetResultStatus until a
     * non-empty status response or onDestroy cancels it and sets it back to null. getResultStatus
     * checks it for null to drop late responses.
     */
    private CountDownTimer mCountTimer;
    @Override
    protected int initLayoutResId() {
        return R.layout.activity_ble_measure_flow;
    }

    @Override
    protected void init() {
        super.init();
        // Keeps the display awake for the whole measurement; onDestroy clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        mIvCancel.setColorFilter(ContextCompat.getColor(this, R.color.text_black));
        hand = BleController.getInstance().getHand();

        // Any value other than HAND_LEFT is treated as the right hand.
        mTvHand.setText(hand == BleController.HAND_LEFT ? R.string.measure_left_hand : R.string.measure_right_hand);
        mIvHand.setImageResource(hand == BleController.HAND_LEFT ? R.drawable.hand_left : R.drawable.hand_right);
        BleController.getInstance().setMeasureId(11111111);
        // Every ending callback below either finishes the activity or moves on to an upload that
        // finishes it later.
        BleController.getInstance().setIMeasureListener(new IMeasureListenerHeatMap() {
            @Override
            public void onStartMeasure() {
            }

            @Override
            public void onRealTimeWaveGet(int[] cun, int[] guan, int[] chi, int heart) {
                Log.w("BleMeasureFlowActivity", "cun:" + Arrays.toString(cun));
                Log.w("BleMeasureFlowActivity", "guan:" + Arrays.toString(guan));
                Log.w("BleMeasureFlowActivity", "chi:" + Arrays.toString(chi));
                Log.w("BleMeasureFlowActivity", "heart:" + heart);
                // The heart value sets how many cells fit one strip. 4 * heart is integer math,
                // then divided by 75f. For example, heart 75 gives 4, heart 60 gives round(3.2) =
                // 3, heart 100 gives round(5.33) = 5, and heart 40 gives 2, which is raised to 3.
                int cellCount = Math.round(4 * heart / 75f);
                cellCount = cellCount < 3 ? 3 : cellCount;//最小3个
                cellCount = cellCount > 5 ? 5 : cellCount;//最大5个
                Log.w("MeasureFlowActivity", "heart:" + cellCount + " heart:" + (heart * 4 / 75f));
                // Images are changed before the width, so a resize re-lays out cells that already
                // hold the new level.
                changeFlowImg(mAsrCun, cunAdapter, cun);
                changeFlowImg(mAsrGuan, guanAdapter, guan);
                changeFlowImg(mAsrChi, chiAdapter, chi);
                changeWidth(cellCount);
            }


            @Override
            public void onProgress(int progress) {

            }


            @Override
            public void onCancelMeasure() {
                // Closes without calling setResult, unlike the failure, timeout and upload paths,
                // which all report RESULT_OK.
                finish();
            }

            @Override
            public void onPulseResult(Pulsebean pulse, PulseFigure pulseFigure, ArrayList<SanBuJiuHou> sanBuJiuHou, PulseCharacter pulseCharacter, TotalPulse totalPulse) {
                // The overload without a CSV path takes the direct save path. The overload with a
                // path goes through OSS and the heat-map upload.
                uploadResult(pulse, pulseFigure, pulseCharacter, totalPulse);
            }

            @Override
            public void onPulseResult(Pulsebean pulse, PulseFigure pulseFigure, ArrayList<SanBuJiuHou> sanBuJiuHou, PulseCharacter pulseCharacter, TotalPulse
                    totalPulse, String csvPath) {
                uploadCsv(pulse, pulseFigure, pulseCharacter, totalPulse, csvPath);
            }

            @Override
            public void onMeasureFailed(Pulsebean pulse) {
                // Speed 0 stops the three strips so the failure dialog shows a still picture;
                // onTimeOut does the same.
                mAsrCun.openAutoScroll(0, false);
                mAsrGuan.openAutoScroll(0, false);
                mAsrChi.openAutoScroll(0, false);
                LogUtil.w("qxj belMeasure Failed", "fail");
                DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_failed), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String text) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onTimeOut() {

                mAsrCun.openAutoScroll(0, false);
                mAsrGuan.openAutoScroll(0, false);
                mAsrChi.openAutoScroll(0, false);
                LogUtil.w("qxj belMeasure onTimeOut", "time out");

                DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_failed), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String text) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

        });
        // post defers the work until the strip has been laid out. Without it, getWidth() in
        // initFlow would return 0 and every cell would be created zero pixels wide.
        mAsrCun.post(new Runnable() {
            @Override
            public void run() {
                initFlow();
                BleController.getInstance().startMeasure();
            }
        });
        mIvCancel.setOnClickListener(v -> showCancelDialog());

        ElectricFanLoadingRenderer renderer = new ElectricFanLoadingRenderer.Builder(this).build();
        renderer.setRepeatCount(0);
        mLv.setLoadingRenderer(renderer);
        mLv.startAnimation();
        // The empty click listener makes the loading overlay clickable, so taps on it are consumed
        // and don't reach the views underneath.
        mClLoading.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {

            }
        });
        // 放开主线程的 StrictMode 限制
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Binds every view field. It must run before anything in init touches them.
     */
    private void initViews() {
        mTvHand = findViewById(R.id.tv_hand);
        mIvCancel = findViewById(R.id.iv_cancel);
        mTvCun = findViewById(R.id.tv_cun);
        mTvGuan = findViewById(R.id.tv_guan);
        mTvChi = findViewById(R.id.tv_chi);
        mAsrCun = findViewById(R.id.asr_cun);
        mAsrGuan = findViewById(R.id.asr_guan);
        mAsrChi = findViewById(R.id.asr_chi);
        mIvHand = findViewById(R.id.iv_hand);
        mClLoading = findViewById(R.id.cl_loading);
        mLv = findViewById(R.id.lv);
    }

    /*
     * 脉象特征数据上传
     * */

    private void uploadCsv(Pulsebean pulse, PulseFigure pulseFigure, PulseCharacter pulseCharacter, TotalPulse totalPulse, String csvPath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
        uploadCsvToOss(new TYUsbDeviceActivity.OssInterface() {
            @Override
            public void onStartUpload() {

            }

            @Override
            public void onSuccessUpload(String url) {
                // The device uuid fills several identity fields of the parameters, and the OSS URL
                // fills the file URL field that uploadResult leaves null.
                String uid = BleController.getInstance().getUuid();
                PulseParam pulseParam = PulseParam.getParams(LanrinexManager.getInstance().getAppId(), uid, "Android",
                        Build.VERSION.SDK_INT + "", BleController.getInstance().getBleDevice().getName(), uid, uid, pulse, pulseFigure, pulseCharacter, totalPulse, url, uid
                        , BleController.getInstance().getGjversion(), BleController.getInstance().getYjversion(), BleController.getInstance().getSjversion(), BleController.getInstance().getHand());
                //添加时区&时间
                pulseParam.timezone = QTimeUtil.getTimeZone();
                // Only this path adds timezone and time; uploadResult sends its parameters without
                // them.
                pulseParam.time = QTimeUtil.toDatetimeStr();
                uploadPulseData(pulseParam);
            }

            @Override
            public void onFailedUpload() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.unify_8), str -> {
                            setResult(RESULT_OK);
                            finish();
                        });
                    }
                });
            }
        }, csvPath);
    }

    private void uploadCsvToOss(TYUsbDeviceActivity.OssInterface ossInterface, String csvPath) {
        try {
            OssFileUtil.getInstance().upload(getApplicationContext(), "mai3/Csv/" + LanrinexManager.getInstance().getUid() + "/" + BleController.getInstance().getFileName(), csvPath, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("OSS上传完成");
                            if (ossInterface != null) {
                                // The success URL is built as endPoint/bucket/objectKey, taken
                                // from the finished request.
                                ossInterface.onSuccessUpload(OssFileUtil.endPoint + "/" + request.getBucketName() + "/" + request.getObjectKey());
                            }
                        }
                    });
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ossInterface != null) {
                                ossInterface.onFailedUpload();
                            }
                        }
                    });
                }
            });
        } catch (ClientException e) {
            e.printStackTrace();
            ossInterface.onFailedUpload();
        } catch (ServiceException e) {
            e.printStackTrace();
            ossInterface.onFailedUpload();
        }
    }

    /**
     * Makes the overlay visible and restarts its fan animation; dismissLoading reverses both.
     */
    private void showLoading() {
        mClLoading.setVisibility(View.VISIBLE);
        mLv.startAnimation();
    }

    private void dismissLoading() {
        mLv.stopAnimation();
        mClLoading.setVisibility(View.GONE);
    }

    /**
     * Only items after the last visible position are changed, so cells already on screen keep
     * their old image and the new level scrolls in from the right. For example, with items 0 to 7
     * visible in a 1000-item list, items 8 to 999 get imgIds[level]. If nothing is laid out yet
     * (NO_POSITION), the packet is ignored. data needs at least two entries: the level at 0 and
     * the image type at 1.
     */
    private void changeFlowImg(AutoScrollRecyclerView asr, MaiFlowAdapter adapter, int[] data) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) asr.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
            int level = data[0];
            // Levels above 14 use the last image, 40, since each table stops at index 14.
            level = level > 14 ? 14 : level;
            int[] imgIds;
            switch (data[1]) {
                case 1:
                    imgIds = xiImgIds;
                    break;
                case 2:
                    imgIds = huaImgIds;
                    break;
                default:
                    imgIds = changImgIds;
                    break;
            }
            for (int i = lastVisibleItemPosition + 1; i < adapter.getData().size(); i++) {
                adapter.getData().set(i, imgIds[level]);
            }
            // Rebinds the whole list, because the changed range can span hundreds of items.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cell width is the row width divided by the cell count. A 1000 px row with cellCount=5 gives 200
     * px cells. Resizing happens only when the count changes, not on every wave packet.
     */
    private void changeWidth(int cellCount) {
        // Integer division drops the remainder; for example, a 1000 px strip with 3 cells gives
        // 333 px cells, leaving 1 px unused.
        if (cellsPerRow != cellCount) {
            cellsPerRow = cellCount;
            cunAdapter.setWidth(mAsrCun.getWidth() / cellCount);
            guanAdapter.setWidth(mAsrGuan.getWidth() / cellCount);
            chiAdapter.setWidth(mAsrChi.getWidth() / cellCount);
        }
    }

    /**
     * Builds each strip with a new horizontal layout manager and 1000 mai_0 placeholders, then
     * starts scrolling at speed 100. An adapter is only created when it is null, so its starting
     * width of strip width / 4 is fixed by the first call and matches the initial cellsPerRow of
     * 4.
     */
    private void initFlow() {
        int speed = 100;
        LinearLayoutManager layoutCun = new LinearLayoutManager(BleMeasureFlowActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mAsrCun.setLayoutManager(layoutCun);
        if (cunAdapter == null) {
            cunAdapter = new MaiFlowAdapter(mAsrCun.getWidth() / 4);
        }
        ArrayList<Integer> cun = new ArrayList<>();
        // The list has a fixed length of 1000, which limits how far a strip can scroll.
        // changeFlowImg only overwrites these items and never appends any.
        for (int i = 0; i < 1000; i++) {
            cun.add(R.drawable.mai_0);
        }
        cunAdapter.setNewData(cun);
        mAsrCun.setAdapter(cunAdapter);
        mAsrCun.openAutoScroll(speed, false);
        LinearLayoutManager layoutGuan = new LinearLayoutManager(BleMeasureFlowActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mAsrGuan.setLayoutManager(layoutGuan);
        if (guanAdapter == null) {
            guanAdapter = new MaiFlowAdapter(mAsrGuan.getWidth() / 4);
        }
        ArrayList<Integer> guan = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            guan.add(R.drawable.mai_0);
        }
        guanAdapter.setNewData(guan);
        mAsrGuan.setAdapter(guanAdapter);
        mAsrGuan.openAutoScroll(speed, false);
        LinearLayoutManager layoutChi = new LinearLayoutManager(BleMeasureFlowActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mAsrChi.setLayoutManager(layoutChi);
        if (chiAdapter == null) {
            chiAdapter = new MaiFlowAdapter(mAsrChi.getWidth() / 4);
        }
        ArrayList<Integer> chi = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            chi.add(R.drawable.mai_0);
        }
        chiAdapter.setNewData(chi);
        mAsrChi.setAdapter(chiAdapter);
        mAsrChi.openAutoScroll(speed, false);
    }

    /**
     * 上传测量结果
     */
    private void uploadResult(Pulsebean pulse, PulseFigure pulseFigure, PulseCharacter pulseCharacter, TotalPulse totalPulse) {
        String uid = BleController.getInstance().getUuid();
        LogUtil.w(TAG, "uid:" + uid);
        PulseParam pulseParam = PulseParam.getParams(LanrinexManager.getInstance().getAppId(), uid, "Android",
                Build.VERSION.SDK_INT + "", BleController.getInstance().getBleDevice().getName(), uid, uid, pulse, pulseFigure, pulseCharacter, totalPulse, null, uid,
                BleController.getInstance().getGjversion(), BleController.getInstance().getYjversion(), BleController.getInstance().getSjversion(), BleController.getInstance().getHand());
        HttpUtil.getInstance().getRequestQueue(this).saveMai(pulseParam, new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {

            }

            @Override
            public void showError(String error) {
                LogUtil.w("error", error);
                DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.error_http), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String text) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void showResponse(String response) {
                setResult(RESULT_OK);
                finish();

            }
        });
    }

    /**
     * 上传测量结果  心象图
     */
    private void uploadPulseData(PulseParam pulseParam) {
        HttpUtil.getInstance().saveHeatMapMai(pulseParam, new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {

            }

            @Override
            public void showError(String error) {
                LogUtil.w("qxj upload error", error);
                mDialog = DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String text) {
                        setResult(RESULT_OK);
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

    /**
     * CountDownTimer(29000, 3000) calls onTick at start and about every 3 seconds after that, so
     * about ten requests go out before onFinish. Each tick sends a new request without waiting for
     * the previous one, so several may be in flight at once. An existing timer is reused and
     * restarted.
     */
    private void startGetResultStatus() {
        if (mCountTimer == null) {
            mCountTimer = new CountDownTimer(1000 * 29, 1000 * 3) {
                // 参数：总时间（毫秒），间隔时间（毫秒）
                public void onTick(long millisUntilFinished) {
                    getResultStatus();
                }

                // Runs when the 29 seconds pass without a non-empty status response that cancelled
                // the timer.
                public void onFinish() {
                    LogUtil.d("qxj startGetResultStatus onFinish ", "error");
                    DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                        @Override
                        public void onSuccess(String text) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            };
        }
        mCountTimer.start();
    }

    /**
     * 上传测量结果时，轮询获取结果信息
     */
    private void getResultStatus() {
        HttpUtil.getInstance().getRequestQueue(this).getResultStatus(BleController.getInstance().getUuid(), new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {
            }

            @Override
            public void showError(String error) {
                DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.error_http), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String text) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void showResponse(String response) {
                // An empty or null response is ignored and the timer keeps polling. Any non-empty
                // response ends polling, whether it reports success or not; one that comes after
                // the polling has ended (timer null) is ignored.
                if (response != null && !response.trim().isEmpty() && mCountTimer != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt gives 0 when the value can't be read as a number, so
                        // "measure_result":"abc" counts the same as a failed result.
                        if (jsonObject.has("measure_result") && jsonObject.optInt("measure_result") != 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            mDialog = DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                                @Override
                                public void onSuccess(String text) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        mDialog = DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_data_error), new DialogTipUtil.CommonCallback_I() {
                            @Override
                            public void onSuccess(String text) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                    // Cancelling and nulling the timer stops further ticks and makes any late
                    // responses fail the null check above.
                    if (mCountTimer != null) {
                        mCountTimer.cancel();
                        mCountTimer = null;
                    }

                }
            }
        });
    }

    /**
     * Same request and JSON handling as getResultStatus, with two differences: an empty or null
     * response shows the upload-failed dialog instead of being skipped, and responses are handled
     * even when no timer is running.
     */
    private void getResultStatus1() {
        HttpUtil.getInstance().getRequestQueue(this).getResultStatus(BleController.getInstance().getUuid(), new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {

            }

            @Override
            public void showError(String error) {
                DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.error_http), new DialogTipUtil.CommonCallback_I() {
                    @Override
                    public void onSuccess(String text) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void showResponse(String response) {
                LogUtil.e("qxj getResultStatus showResponse:", response);
                if (response != null && !response.trim().isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("measure_result") && jsonObject.optInt("measure_result") != 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            mDialog = DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                                @Override
                                public void onSuccess(String text) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        LogUtil.e("qxj getResultStatus", "JSON parsing error: " + e.getMessage() + ", response: " + response);
                        mDialog = DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_data_error), new DialogTipUtil.CommonCallback_I() {
                            @Override
                            public void onSuccess(String text) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                    // 收到响应后取消定时器
                    if (mCountTimer != null) {
                        mCountTimer.cancel();
                        mCountTimer = null;
                    }
                } else {
                    LogUtil.e("qxj ", "Empty or null response received");
                    mDialog = DialogTipUtil.showIKnow(BleMeasureFlowActivity.this, getString(R.string.measure_data_uploading_failed), new DialogTipUtil.CommonCallback_I() {
                        @Override
                        public void onSuccess(String text) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addFlags call in init.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 停止轮询，之后到达的结果也不再处理
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
    }

    /**
     * The left button only closes the dialog. The right button asks the controller to cancel, and
     * the screen closes only when the controller calls back onCancelMeasure.
     */
    private void showCancelDialog() {
        DialogTipUtil.showSelectDialog(this, getString(R.string.measure_cancel), getString(R.string.measure_cancel_tip), R.string.app_cancel, R.string.app_confirm, new DialogTipUtil.OptionClickCallback_I() {
            @Override
            public void leftClick() {

            }

            @Override
            public void rightClick() {
                BleController.getInstance().cancelMeasure();
            }
        });
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void otherAction() {

    }
}
