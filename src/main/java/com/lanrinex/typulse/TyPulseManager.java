/*
 * Exposes pulse-measurement features to uni-app JavaScript by forwarding each JS call to the
 * LanrinexManager and BleController singletons and answering through UniJSCallback maps. initSDK
 * (or toMeasure) stores the host Context. Measurement events come back through this module's
 * listener methods, which post each map to the main thread and hand it to the single stored
 * measureCallback. That callback, the patient fields and the orientation settings are plain
 * instance state shared by every method. Later calls overwrite earlier values. The orientation
 * settings decide which screen orientation toMeasure and toDirectMeasure pass to the SDK.
 */
package com.lanrinex.typulse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weldelio.ble.BleController;
import com.lanrinex.typulse.tyusbsdk.ResultListener;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.util.AppManager;
import com.lanrinex.typulse.ui.MainMeasureActivity;
import com.lanrinex.typulse.zhimai.ui.activity.MeasureMainActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Bridges uni-app JS calls to LanrinexManager. The module is also the skip and result listener, so
 * every measurement outcome reaches JS through the one stored measureCallback. Each measure call
 * replaces that callback, so only the latest caller gets results.
 */
public class TyPulseManager extends UniModule implements
        LanrinexManager.SkipInterface, ResultListener {

    private static final String TAG = "qxj TyPulseManager";
    private Context context;
    /**
     * Holds the callback from the latest startMeasure, toMeasure, toTargetMeasure or
     * toDirectMeasure call. Every result, progress, skip and error event is delivered to whatever
     * callback is stored at the moment the posted task runs.
     */
    private UniJSCallback measureCallback;
    private Handler mainHandler;
    /**
     * Used as the user id for toMeasure and toDirectMeasure. initSDK replaces it only when given a
     * non-empty uid.
     */
    private String uid = "userid000067";
    /**
     * These four fields keep the patient values exactly as JS passed them. startMeasure sends them
     * as raw strings, while the SDK receives a parsed age.
     */
    private String patientName;
    private String patientAge;
    private String patientGender;
    private String patientId;
    /**
     * Overwritten by every refreshCurrentActivity call, so it can be null after any refresh.
     */
    private Activity currentActivity;
    /**
     * When true, toMeasure and toDirectMeasure copy the host activity's requested orientation.
     * When false, forcedOrientation applies if it is set.
     */
    private boolean autoOrientationEnabled = true;
    private int forcedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public TyPulseManager() {
        // Main-looper handler, so callbacks posted from the many uiThread=false methods and from
        // SDK listener threads always reach JS on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 初始化SDK
     *
     * @param appId     应用ID
     * @param appSecret 应用密钥
     * @param callback  回调函数
     */
    @UniJSMethod(uiThread = false)
    public void initSDK(String appId, String appSecret, String uid, UniJSCallback callback) {
        // Measurement methods need this Context. startMeasure reads it without refreshing it, so
        // initSDK has to run first for that path.
        context = mUniSDKInstance.getContext();
        // 设置用户ID（如果提供）
        if (StringUtils.isNotEmpty(uid)) {
            // A null or empty uid keeps the previous value, which is the built-in default on the
            // first call.
            this.uid = uid;
        }
        refreshCurrentActivity();
        Log.d("qxj initSDK", "appId:" + appId + " uid:" + uid);

        // Success is reported whenever init returns without throwing. No outcome from the SDK is
        // checked.
        LanrinexManager.getInstance().init(appId, appSecret, (Application) context.getApplicationContext());
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("message", "SDK初始化成功");
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 设置患者信息
     *
     * @param name     患者姓名
     * @param age      患者年龄
     * @param gender   患者性别
     * @param id       患者ID
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = false)
    public void setPatientInfo(String name, String age, String gender, String id, UniJSCallback callback) {
        this.patientName = name;
        this.patientAge = age;
        this.patientGender = gender;
        this.patientId = id;
        // 设置到SDK中
        LanrinexManager.getInstance().setPatientName(name);
        LanrinexManager.getInstance().setPatientGender(gender);
        try {
            // The age is parsed for the SDK. For example, "45" becomes 45, while "abc", "" or null
            // all throw NumberFormatException and fall back to 0.
            LanrinexManager.getInstance().setPatientAge(Integer.parseInt(age));
        } catch (NumberFormatException e) {
            LanrinexManager.getInstance().setPatientAge(0);
        }

        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("message", "患者信息设置成功");

        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 获取设备信息
     *
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = false)
    public void getDeviceInfo(UniJSCallback callback) {
        // Collects a snapshot from both singletons on each call. No connection is required, so the
        // values are whatever the BLE controller currently holds.
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("deviceName", LanrinexManager.getInstance().getDeviceName());
        deviceInfo.put("deviceId", LanrinexManager.getInstance().getDeviceID());
        deviceInfo.put("channel", BleController.getInstance().getChannel());
        deviceInfo.put("yjversion", BleController.getInstance().getYjversion());
        deviceInfo.put("isConnected", BleController.getInstance().isConnected());
        deviceInfo.put("battery", BleController.getInstance().getBattery());
        Log.d(TAG, deviceInfo.toString());
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("data", deviceInfo);

        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 开始测量 - 使用Intent方式
     *
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = true)
    public void startMeasure(UniJSCallback callback) {
        // Runs on the UI thread. It registers this module as the result listener so that onResult
        // answers this callback.
        measureCallback = callback;
        LanrinexManager.getInstance().setResultListener(this);
        Intent intent = new Intent(context, MainMeasureActivity.class);
        // 传递患者信息
        intent.putExtra("patientName", patientName);
        intent.putExtra("patientAge", patientAge);
        intent.putExtra("patientGender", patientGender);
        intent.putExtra("patientId", patientId);
        // Needed because the stored Context may not be an Activity, and starting an activity from
        // a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * 开始测量 - 使用TaiyiManager封装的方法
     *
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = false)
    public void toMeasure(UniJSCallback callback) {
        Log.d(TAG, "toMeasure: 开始设置测脉回调");
        // The callback is stored before the activity check, so the error below still reaches this
        // caller.
        this.measureCallback = callback;
        // Refreshes the Context on each call, unlike startMeasure and toDirectMeasure, which reuse
        // the stored one.
        context = mUniSDKInstance.getContext();
        refreshCurrentActivity();
        if (currentActivity == null) {
            onMeasureError("无法获取当前Activity");
            return;
        }

        // 输出回调状态
        Log.d(TAG, "toMeasure: measureCallback设置状态: " + (measureCallback != null ? "已设置" : "未设置"));
        Log.d(TAG, "toMeasure: currentActivity: " + (currentActivity != null ? currentActivity.getClass().getSimpleName() : "null"));
        Log.d(TAG, "toMeasure: uid: " + uid);

        // 根据配置获取目标屏幕方向，默认不指定
        int targetOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // Orientation choice: automatic mode copies the host's requested orientation. Manual mode
        // uses forcedOrientation unless it is unspecified. For example, with autoOrientation false
        // and orientation "landscape", SCREEN_ORIENTATION_LANDSCAPE is passed. With
        // autoOrientation false and orientation "unspecified", UNSPECIFIED stays.
        if (autoOrientationEnabled) {
            // 自动方式：获取外层应用的屏幕方向
            targetOrientation = getParentActivityOrientation();
            Log.d(TAG, "toMeasure: 自动屏幕方向模式，获取到外层应用方向: " + getOrientationString(targetOrientation));
        } else if (forcedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // 强制方式：使用设置的固定屏幕方向
            targetOrientation = forcedOrientation;
            Log.d(TAG, "toMeasure: 强制屏幕方向模式，使用设置的方向: " + getOrientationString(targetOrientation));
        }
        // 使用 LanrinexManager 提供的目标屏幕方向参数方法
        LanrinexManager.getInstance().toMeasure(uid, currentActivity, MeasureMainActivity.class, this, this, targetOrientation);

    }

    /**
     * 设置定向测量的回调和结果监听器
     *
     * @param targetType 目标类型
     * @param callback   回调函数
     */
    @UniJSMethod(uiThread = false)
    public void toTargetMeasure(String targetType, UniJSCallback callback) {
        // Only stores the callback and swaps the SDK's result listener. Results then reach JS in
        // handleMeasureResult's "result" shape, with cmdType dropped.
        measureCallback = callback;

        // 设置结果监听器
        LanrinexManager.getInstance().setResultListener(new ResultListener() {
            @Override
            public void onResult(String pr, String cmdType, String measureId, String reportData) {
                TyPulseManager.this.handleMeasureResult(pr, measureId, reportData);
            }
        });
    }

    /**
     * 开始直接测量 - 使用TaiyiManager封装的方法
     *
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = false)
    public void toDirectMeasure(UniJSCallback callback) {
        measureCallback = callback;
        // Uses the Context stored by an earlier call. If that Context is not an Activity,
        // AppManager's current activity is used instead.
        refreshCurrentActivity();
        if (currentActivity == null) {
            onMeasureError("无法获取当前Activity");
            return;
        }

        // 设置结果监听器
        LanrinexManager.getInstance().setResultListener(new ResultListener() {
            @Override
            public void onResult(String pr, String cmdType, String measureId, String reportData) {
                TyPulseManager.this.handleMeasureResult(pr, measureId, reportData);
            }
        });

        // 根据配置获取目标屏幕方向，默认不指定
        int targetOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (autoOrientationEnabled) {
            // 自动方式：获取外层应用的屏幕方向
            targetOrientation = getParentActivityOrientation();
            Log.d(TAG, "toDirectMeasure: 自动屏幕方向模式，获取到外层应用方向: " + getOrientationString(targetOrientation));
        } else if (forcedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // 强制方式：使用设置的固定屏幕方向
            targetOrientation = forcedOrientation;
            Log.d(TAG, "toDirectMeasure: 强制屏幕方向模式，使用设置的方向: " + getOrientationString(targetOrientation));
        }

        // 使用 LanrinexManager 提供的目标屏幕方向参数方法
        LanrinexManager.getInstance().toDirectMeasure(uid, currentActivity, this, this, false, targetOrientation);
    }

    @UniJSMethod(uiThread = false)
    public void clearMeasure(UniJSCallback callback) {
        // Success is reported as soon as the SDK call returns.
        LanrinexManager.getInstance().clearMeasure();
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("message", "测量数据已清除");
        if (callback != null) {
            callback.invoke(result);
        }

    }

    /**
     * 停止测脉
     *
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = false)
    public void stopMeasure(UniJSCallback callback) {
        // The stop goes straight to the BLE controller rather than through LanrinexManager. The
        // reply is success whenever no exception is thrown.
        BleController.getInstance().stopMeasure();
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("message", "测脉已停止");
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 处理测量结果
     */
    private void handleMeasureResult(String pr, String measureId, String reportData) {
        // Builds the map shape used by the anonymous listeners: type "result" plus the raw pr,
        // measureId and reportData, with nulls kept as-is.
        Map<String, Object> result = new HashMap<>();
        result.put("type", "result");
        result.put("pr", pr);
        result.put("measureId", measureId);
        result.put("reportData", reportData);
        result.put("success", true);

        if (measureCallback != null) {
            // The lambda reads measureCallback when it runs, not when it is posted. A callback
            // replaced in between therefore receives this result.
            mainHandler.post(() -> measureCallback.invoke(result));
        }
    }

    /**
     * 测量结果回调
     *
     * @param result 测量结果
     */
    public void onMeasureResult(PulseResult result) {
        if (measureCallback != null) {
            // The map comes from PulseResult.toMap, and the conversion is posted to run on the
            // main thread.
            mainHandler.post(() -> measureCallback.invoke(result.toMap()));
        }
    }

    /**
     * 测量进度回调
     *
     * @param progress 进度值
     */
    public void onMeasureProgress(int progress) {
        if (measureCallback != null) {
            Map<String, Object> progressData = new HashMap<>();
            progressData.put("type", "progress");
            progressData.put("progress", progress);
            // Progress is forwarded unchanged, with no range check.
            mainHandler.post(() -> measureCallback.invoke(progressData));
        }
    }

    /**
     * 测量错误回调
     *
     * @param error 错误信息
     */
    public void onMeasureError(String error) {
        if (measureCallback != null) {
            // Error maps carry success false, so JS can tell them apart from every other event
            // type.
            Map<String, Object> errorData = new HashMap<>();
            errorData.put("type", "error");
            errorData.put("error", error);
            errorData.put("success", false);
            // Posted like every other event, so an error raised in toMeasure reaches JS after that
            // method has returned.
            mainHandler.post(() -> measureCallback.invoke(errorData));
        }
    }

    /**
     * Activity销毁时调用，清理资源
     */
    public void onActivityDestroy() {
        // Every event handler checks for null, so results, progress, skips and errors arriving
        // after this point are silently dropped; events posted but not yet delivered are dropped
        // too, since they would read the cleared callback.
        mainHandler.removeCallbacksAndMessages(null);
        measureCallback = null;
    }

    @Override
    public void onSkip() {
        // A skip still counts as success true. JS tells it apart by type "skip".
        Map<String, Object> result = new HashMap<>();
        result.put("type", "skip");
        result.put("success", true);
        result.put("message", "用户跳过了测脉");

        if (measureCallback != null) {
            mainHandler.post(() -> measureCallback.invoke(result));
        }
    }

    @Override
    public void onResult(String pr, String cmdType, String measureId, String reportData) {
        Log.d(TAG, "onResult: 收到测量结果 - cmdType: " + cmdType + ", measureId: " + measureId);
        // Logs at most the first 100 characters of pr and always appends "...". For example, a
        // 250-character pr logs characters 0 to 99 followed by "...".
        Log.d(TAG, "onResult: pr数据: " + (pr != null ? pr.substring(0, Math.min(pr.length(), 100)) + "..." : "null"));
        Log.d(TAG, "onResult: reportData: " + (reportData != null ? reportData : "null"));

        if (measureCallback != null) {
            // The map is built inside the posted task, so all uni-app callback work happens on the
            // main thread.
            mainHandler.post(() -> {
                try {
                    Log.d(TAG, "onResult: 开始构建回调数据");
                    Map<String, Object> result = new HashMap<>();
                    result.put("success", true);
                    // Null cmdType becomes "pulseResult" and null measureId becomes "". Null or
                    // empty reportData and pr are left out instead of sent as empty values.
                    result.put("cmdType", cmdType != null ? cmdType : "pulseResult");
                    result.put("measureId", measureId != null ? measureId : "");

                    // 分别传递原始数据
                    if (reportData != null && !reportData.isEmpty()) {
                        result.put("reportData", reportData);
                    }
                    if (pr != null && !pr.isEmpty()) {
                        result.put("pr", pr);
                    }

                    Log.d(TAG, "onResult: 正在回调给uniapp: " + result.toString());

                    // 尝试使用invokeAndKeepAlive方法（如果可用）
                    if (measureCallback instanceof UniJSCallback) {
                        try {
                            // 尝试反射调用invokeAndKeepAlive
                            java.lang.reflect.Method keepAliveMethod = measureCallback.getClass().getMethod("invokeAndKeepAlive", Object.class);
                            keepAliveMethod.invoke(measureCallback, result);
                            Log.d(TAG, "onResult: 使用invokeAndKeepAlive回调执行完成");
                        } catch (NoSuchMethodException e) {
                            Log.d(TAG, "onResult: invokeAndKeepAlive方法不存在，使用普通invoke");
                            measureCallback.invoke(result);
                            Log.d(TAG, "onResult: 普通invoke回调执行完成");
                        } catch (Exception e) {
                            Log.e(TAG, "onResult: invokeAndKeepAlive调用失败，回退到普通invoke", e);
                            measureCallback.invoke(result);
                            Log.d(TAG, "onResult: 回退invoke回调执行完成");
                        }
                    } else {
                        measureCallback.invoke(result);
                        Log.d(TAG, "onResult: 标准invoke回调执行完成");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onResult: 回调执行异常", e);
                    try {
                        Map<String, Object> errorResult = new HashMap<>();
                        errorResult.put("success", false);
                        errorResult.put("error", "回调数据处理异常: " + e.getMessage());
                        errorResult.put("cmdType", "error");
                        measureCallback.invoke(errorResult);
                    } catch (Exception ex) {
                        Log.e(TAG, "onResult: 错误回调也失败了", ex);
                    }
                }
            });
        } else {
            Log.w(TAG, "onResult: measureCallback为null，无法回调给uniapp");
        }
    }

    /**
     * 设置屏幕方向配置（合并自动和强制方式）
     *
     * @param options  配置选项
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = false)
    public void setOrientationConfig(JSONObject options, UniJSCallback callback) {
        try {
            // Only keys that are present change state. For example, {"autoOrientation":false}
            // leaves forcedOrientation as it was.
            if (options != null) {
                // 设置自动屏幕方向开关（默认true）
                if (options.has("autoOrientation")) {
                    // A non-boolean value makes getBoolean throw JSONException. The catch below
                    // then answers success false with the exception message.
                    this.autoOrientationEnabled = options.getBoolean("autoOrientation");
                }

                // 设置强制屏幕方向（当autoOrientation为false时生效）
                if (options.has("orientation")) {
                    // The orientation is stored even when autoOrientation is true. It takes effect
                    // only once automatic mode is switched off.
                    String orientation = options.getString("orientation");
                    switch (orientation) {
                        case "portrait":
                            this.forcedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            break;
                        case "landscape":
                            this.forcedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                        case "unspecified":
                            this.forcedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                            break;
                        default:
                            // Any unrecognized string, such as "reverse", resets the forced
                            // orientation to unspecified instead of failing.
                            this.forcedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                            break;
                    }
                }

                // The reply echoes the resulting stored state, not the input. For example, an
                // input of "reverse" is echoed back as "unspecified".
                Map<String, Object> result = new HashMap<>();
                result.put("success", true);
                result.put("autoOrientation", autoOrientationEnabled);
                result.put("orientation", getOrientationString(forcedOrientation));

                if (callback != null) {
                    callback.invoke(result);
                }
            } else {
                Map<String, Object> result = new HashMap<>();
                result.put("success", false);
                result.put("error", "参数不能为空");

                if (callback != null) {
                    callback.invoke(result);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setOrientationConfig error: " + e.getMessage(), e);
            Map<String, Object> result = new HashMap<>();
            result.put("success", false);
            result.put("error", e.getMessage());

            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    /**
     * 获取当前屏幕方向配置
     *
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = false)
    public void getOrientationConfig(UniJSCallback callback) {
        try {
            Map<String, Object> result = new HashMap<>();
            result.put("success", true);
            result.put("autoOrientation", autoOrientationEnabled);
            result.put("orientation", getOrientationString(forcedOrientation));

            // 获取当前Activity的屏幕方向
            refreshCurrentActivity();
            if (currentActivity != null) {
                int currentOrientation = currentActivity.getRequestedOrientation();
                result.put("currentOrientation", getOrientationString(currentOrientation));

                // 获取当前屏幕方向
                android.content.res.Configuration config = currentActivity.getResources().getConfiguration();
                // Every configuration other than portrait is reported as "landscape", including an
                // undefined orientation.
                String currentScreenOrientation = config.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT ?
                        "portrait" : "landscape";
                result.put("currentScreenOrientation", currentScreenOrientation);
            }

            if (callback != null) {
                callback.invoke(result);
            }
        } catch (Exception e) {
            Log.e(TAG, "getOrientationConfig error: " + e.getMessage(), e);
            Map<String, Object> result = new HashMap<>();
            result.put("success", false);
            result.put("error", e.getMessage());

            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    /**
     * 获取父Activity的屏幕方向
     */
    private int getParentActivityOrientation() {
        // Reads from a freshly refreshed activity. In automatic mode any requested-orientation
        // constant is returned unchanged, even one getOrientationString logs as "unspecified",
        // such as a sensor-landscape value.
        refreshCurrentActivity();
        if (currentActivity != null) {
            if (autoOrientationEnabled) {
                // 自动方式：获取当前Activity的屏幕方向
                return currentActivity.getRequestedOrientation();
            } else {
                // 强制方式：返回设置的固定方向
                return forcedOrientation;
            }
        }
        // Returns UNSPECIFIED when there is no activity, which leaves the choice of orientation to
        // the SDK call.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * 将方向常量转换为字符串
     */
    private String getOrientationString(int orientation) {
        // Only portrait, landscape and user have names. Every other constant, including reverse
        // and sensor variants, maps to "unspecified".
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return "portrait";
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return "landscape";
            case ActivityInfo.SCREEN_ORIENTATION_USER:
                return "user";
            default:
                return "unspecified";
        }
    }

    private void refreshCurrentActivity() {
        // 通过context或AppManager获取当前Activity
        currentActivity = null;
        // A Context that is itself an Activity wins. Otherwise AppManager's tracked current
        // activity is used. Callers check currentActivity for null themselves.
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        } else {
            currentActivity = AppManager.getAppManager().currentActivity();
        }

        if (currentActivity == null) {
            Map<String, Object> result = new HashMap<>();
            result.put("success", false);
            result.put("error", "无法获取当前Activity");
            return;
        }
    }
}
