/*
 * Process-wide singleton that keeps the SDK credentials, the current uid, device and patient
 * details, and the callbacks for a measurement session. Host code calls getInstance and init, then
 * one of the toTargetMeasure, toDirectMeasure or toMeasure methods. Each of these records the uid,
 * optionally sets the orientation, starts an activity and then stores the skip and result
 * callbacks, replacing any earlier ones. onResult later forwards a measurement to the stored
 * ResultListener. toGoMeasure and clearMeasure act on a flow that is already open, through
 * EventBus and AppManager.
 */
package com.lanrinex.typulse.tyusbsdk.pulse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;

import com.lanrinex.typulse.tyusbsdk.ResultListener;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.HelpActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.MeasureFlowActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.MeasureHandsActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.SuccessActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.util.AppManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class LanrinexManager {

    /**
     * appId and appSecret are written only by init. uid is overwritten by every navigation method
     * and read back through getUid.
     */
    private String appId, appSecret, uid;
    /**
     * Device details, each null until its setter runs; nothing in this class fills them itself.
     */
    private String deviceName, deviceId, firmware_version, hardware_version, alg_version;
    /**
     * The one shared instance, created on the first getInstance call and never cleared here.
     */
    private static LanrinexManager instance;
    /**
     * Holds the Application from init rather than an Activity, so keeping it in the singleton does
     * not hold on to a screen; it is null before init.
     */
    private Context context;

    private String patientName;
    /**
     * Stays 0 until setPatientAge or setPatientInfo runs, so 0 cannot be told apart from an unset
     * age.
     */
    private int patientAge;
    private String patientGender;

    /**
     * Overwrites any earlier listener. Null is accepted and makes later onResult calls log a
     * warning instead of delivering; the log line names the listener's class.
     */
    public void setResultListener(ResultListener listener) {
        Log.d("LanrinexManager", "setResultListener: 设置ResultListener - " + (listener != null ? listener.getClass().getSimpleName() : "null"));
        this.mResultListener = listener;
    }

    /**
     * A single slot, so only the most recently set listener receives results.
     */
    private ResultListener mResultListener;

    /**
     * Set by every navigation method and exposed by getSkipInterface; this class never calls
     * onSkip itself.
     */
    private SkipInterface mSkipInterface;

    public void setSkipInterface(SkipInterface skipInterface) {
        mSkipInterface = skipInterface;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientAge(int patientAge) {
        this.patientAge = patientAge;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getPatientName() {
        return patientName;
    }

    public int getPatientAge() {
        return patientAge;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientInfo(String patientName, int patientAge, String patientGender) {
        this.patientName = patientName;
        this.patientAge = patientAge;
        this.patientGender = patientGender;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public String getHardware_version() {
        return hardware_version;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceID() {
        return deviceId;
    }

    public String getAlg_version() {
        return alg_version;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public void setHardware_version(String hardware_version) {
        this.hardware_version = hardware_version;
    }

    public void setAlg_version(String alg_version) {
        this.alg_version = alg_version;
    }

    public static final int CAPTURE_REQUEST = 10101;
    public static final String CAPTURE_IMG_PATH = "img_path";

    /**
     * Plain storage for a result string, set and read only through setPulseResult and
     * getPulseResult, with no parsing here.
     */
    private String pulseResult;

    /**
     * The four strings are passed through unchanged on the caller's thread. With no listener the
     * result is only logged and is lost, because nothing is buffered for a listener set later.
     */
    public void onResult(String pr, String cmdType, String measureId, String reportData) {
        Log.d("LanrinexManager", "onResult: 收到测量结果 - cmdType: " + cmdType + ", measureId: " + measureId);
        Log.d("LanrinexManager", "onResult: mResultListener状态: " + (this.mResultListener != null ? this.mResultListener.getClass().getSimpleName() : "null"));

        if (this.mResultListener != null) {
            Log.d("LanrinexManager", "onResult: 正在调用mResultListener.onResult");
            this.mResultListener.onResult(pr, cmdType, measureId, reportData);
        } else {
            Log.w("LanrinexManager", "onResult: mResultListener为null，无法传递测量结果");
        }
    }

    /**
     * Private so that getInstance is the only way in. On API 27 (O_MR1) and newer the constructor
     * first runs closeAndroid10Dialog.
     */
    private LanrinexManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            closeAndroid10Dialog();
        }
    }

    /**
     * Works through reflection on framework internals. It makes a PackageParser$Package
     * constructor accessible, then sets the mHiddenApiWarningShown field of the current
     * ActivityThread to true. The two steps sit in separate try blocks, so a missing class or
     * field in the first does not stop the second. Any Exception is printed and swallowed.
     */
    @SuppressLint({"SoonBlockedPrivateApi", "PrivateApi", "DiscouragedPrivateApi"})
    private void closeAndroid10Dialog() {

        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static LanrinexManager getInstance() {
        if (null == instance) {
            synchronized (LanrinexManager.class) {
                if (null == instance) {
                    instance = new LanrinexManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only stores the values, without checking them; calling it again replaces all three.
     */
    public void init(String id, String secret, Application application) {
        appId = id;
        appSecret = secret;
        context = application;
    }

    /**
     *传入跳转的页面的class，和activity，会跳到传递进来的页面
     * @param uid
     * @param targetCls
     * @param activity
     * @param skipInterface
     * @param resultListener
     */
    public void toTargetMeasure(String uid, Class targetCls, Activity activity, SkipInterface skipInterface, ResultListener resultListener) {
        // The uid is recorded before the launch, but the callbacks are stored only after
        // startActivity returns. Because the launch is asynchronous, a call on the main thread
        // lets the new screen start only after this method finishes, and it finds them already
        // set.
        this.uid = uid;
        Intent intent = new Intent(activity, targetCls);
        activity.startActivity(intent);
        setSkipInterface(skipInterface);
        setResultListener(resultListener);
    }
    
    /**
     *传入跳转的页面的class，和activity，会跳到传递进来的页面，screenOrientation参数控制横竖屏
     * @param uid
     * @param targetCls
     * @param activity
     * @param skipInterface
     * @param resultListener
     * @param screenOrientation 屏幕方向：ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE(横屏) / ActivityInfo.SCREEN_ORIENTATION_PORTRAIT(竖屏) / ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED(不改变)
     */
    public void toTargetMeasure(String uid, Class targetCls, Activity activity, SkipInterface skipInterface, ResultListener resultListener, int screenOrientation) {
        // When screenOrientation is UNSPECIFIED both orientation steps are skipped: the caller
        // keeps its orientation and the intent carries no screen_orientation extra.
        this.uid = uid;
        // 设置当前Activity的屏幕方向
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(screenOrientation);
        }
        Intent intent = new Intent(activity, targetCls);
        // 添加屏幕方向到Intent中
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            intent.putExtra("screen_orientation", screenOrientation);
        }
        activity.startActivity(intent);
        setSkipInterface(skipInterface);
        setResultListener(resultListener);
    }
    
    /**
     *直接测量方法
     * @param uid
     * @param activity  当前Activity
     * @param skipInterface  跳转回调接口
     * @param resultListener  测量结果监听器
     * @param isAutoTestLeftHand  是否测量左手
     */
    public void toDirectMeasure(String uid, Activity activity, SkipInterface skipInterface, ResultListener resultListener, boolean isAutoTestLeftHand) {
        // Unlike toTargetMeasure, the destination is fixed to MeasureHandsActivity, and two extras
        // are added: autoTest, always true, and the caller's hand choice.
        this.uid = uid;
        // 创建直接测量的Intent
        Intent intent = new Intent(activity, MeasureHandsActivity.class);
        // 设置为自动测量标记
        intent.putExtra("autoTest", true);
        intent.putExtra("isAutoTestLeftHand", isAutoTestLeftHand);
        activity.startActivity(intent);
        
        // 设置回调
        setSkipInterface(skipInterface);
        setResultListener(resultListener);
    }
    
    /**
     *带屏幕方向设置的直接测量方法
     * @param uid
     * @param activity  当前Activity
     * @param skipInterface  跳转回调接口
     * @param resultListener  测量结果监听器
     * @param isAutoTestLeftHand  是否测量左手
     * @param screenOrientation 屏幕方向：ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE(横屏) / ActivityInfo.SCREEN_ORIENTATION_PORTRAIT(竖屏) / ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED(不改变)
     */
    public void toDirectMeasure(String uid, Activity activity, SkipInterface skipInterface, ResultListener resultListener, boolean isAutoTestLeftHand, int screenOrientation) {
        // Combines the direct launch with the orientation handling of toTargetMeasure. For
        // example, LANDSCAPE rotates the caller at once and also travels as the screen_orientation
        // extra.
        this.uid = uid;
        
        // 设置屏幕方向
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(screenOrientation);
        }
        
        // 创建直接测量的Intent
        Intent intent = new Intent(activity, MeasureHandsActivity.class);
        // 设置为自动测量标记
        intent.putExtra("autoTest", true);
        intent.putExtra("isAutoTestLeftHand", isAutoTestLeftHand);
        
        // 为Intent添加屏幕方向
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            intent.putExtra("screen_orientation", screenOrientation);
        }
        
        activity.startActivity(intent);
        
        // 设置回调
        setSkipInterface(skipInterface);
        setResultListener(resultListener);
    }
    
    /**
     * 相当于手动点击测量流程中的测左手或者测右手按钮，测量左手(0)或者右手(1)
     */
    public void toGoMeasure(boolean isLeft) {
        // Posts to the default EventBus with 0 for the left hand and 1 for the right. It only has
        // an effect while a subscriber for EventTestMaiMessage is registered.
        if (isLeft) {
            EventBus.getDefault().post(new EventTestMaiMessage(0));
        } else {
            EventBus.getDefault().post(new EventTestMaiMessage(1));
        }
    }

    public SkipInterface getSkipInterface() {
        return mSkipInterface;
    }

    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Behaves like the five-argument toTargetMeasure; only the order of activity and targetCls
     * differs.
     */
    public void toMeasure(String uid, Activity activity, Class targetCls, SkipInterface skipInterface, ResultListener resultListener) {
        this.uid = uid;
        Intent intent = new Intent(activity, targetCls);
        activity.startActivity(intent);
        setSkipInterface(skipInterface);
        setResultListener(resultListener);
    }

    /**
     * Same steps as the six-argument toTargetMeasure, again with activity and targetCls swapped.
     */
    public void toMeasure(String uid, Activity activity, Class targetCls, SkipInterface skipInterface, ResultListener resultListener, int screenOrientation) {
        this.uid = uid;
        // 设置当前Activity的屏幕方向
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(screenOrientation);
        }
        Intent intent = new Intent(activity, targetCls);
        // 添加屏幕方向到Intent中
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            intent.putExtra("screen_orientation", screenOrientation);
        }
        activity.startActivity(intent);
        setSkipInterface(skipInterface);
        setResultListener(resultListener);
    }


    public void clearMeasure() {
        // Finishes only the flow, help and success screens through AppManager.
        // MeasureHandsActivity is not in the list, and the uid and callbacks stay stored.
        AppManager.finishActivity(MeasureFlowActivity.class);
        AppManager.finishActivity(HelpActivity.class);
        AppManager.finishActivity(SuccessActivity.class);
    }


    public String getPulseResult() {
        return pulseResult;
    }

    public void setPulseResult(String pulseResult) {
        this.pulseResult = pulseResult;
    }

    /**
     * Single-method callback stored by the navigation methods and returned by getSkipInterface.
     */
    public interface SkipInterface {
        void onSkip();
    }
}
