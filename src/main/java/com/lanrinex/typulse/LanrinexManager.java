/*
 * Process-wide singleton that holds app credentials, device and patient details, and the skip and
 * result callbacks a measurement screen reports through. Callers get it with getInstance, then
 * fill it through init or the setters. The toTargetMeasure, toDirectMeasure and toMeasure
 * overloads that take an Activity store the uid, start an activity, then store both callbacks. The
 * no-argument variants, toGoMeasure and clearMeasure only log. Fields are plain mutable state with
 * no locking apart from instance creation.
 */
package com.lanrinex.typulse;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lanrinex.typulse.tyusbsdk.pulse.ui.MeasureHandsActivity;

public class LanrinexManager {
    private static final String TAG = "qxj LanrinexManager";
    /**
     * Stays null until the first getInstance call creates the single instance.
     */
    private static LanrinexManager instance=null;
    private String appId;
    private String appSecret;
    private String uid;
    private String deviceId;
    private String deviceName;
    private String patientName;
    private String patientGender;
    private int patientAge;
    private String patientPhone;
    private ResultListener resultListener;
    private SkipInterface skipInterface;

    /**
     * 跳转接口定义
     */
    public interface SkipInterface {
        /**
         * 跳转操作
         */
        void onSkip();
    }

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private LanrinexManager() {
    }

    /**
     * Overwrites only the three credentials; device, patient and callback fields keep their
     * previous values. The appSecret value is not logged.
     */
    public void init(String appId,String appSecret,String uid){
        this.appId=appId;
        this.appSecret=appSecret;
        this.uid=uid;
        Log.d(TAG, "初始化TaiyiManager: appId=" + appId);
    }

    /**
     * 获取单例实例
     */
    public static LanrinexManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (LanrinexManager.class) {
                if (instance == null) {
                    instance = new LanrinexManager();
                }
            }
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
        Log.d(TAG, "设置应用ID: " + appId);
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Unlike the other setters, the log line leaves out the value.
     */
    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        Log.d(TAG, "设置应用密钥");
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
        Log.d(TAG, "设置用户ID: " + uid);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        Log.d(TAG, "设置设备ID: " + deviceId);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        Log.d(TAG, "设置设备名称: " + deviceName);
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
        Log.d(TAG, "设置患者姓名: " + patientName);
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
        Log.d(TAG, "设置患者性别: " + patientGender);
    }

    public int getPatientAge() {
        return patientAge;
    }

    /**
     * Reads as 0 until this is called.
     */
    public void setPatientAge(int patientAge) {
        this.patientAge = patientAge;
        Log.d(TAG, "设置患者年龄: " + patientAge);
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
        Log.d(TAG, "设置患者电话: " + patientPhone);
    }
    public ResultListener getResultListener() {
        return resultListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
        Log.d(TAG, "设置结果监听器");
    }

    public SkipInterface getSkipInterface() {
        return skipInterface;
    }

    public void setSkipInterface(SkipInterface skipInterface) {
        this.skipInterface = skipInterface;
        Log.d(TAG, "设置跳过监听器");
    }

    /**
     * The started activity gets no extras, so it can reach the uid only through this singleton.
     * Both callbacks are replaced even when null is passed, which drops any earlier ones. The
     * result listener goes through its setter, so that change is logged.
     */
    public void toTargetMeasure(String uid, Class targetActivity, Activity activity, SkipInterface skipInterface, ResultListener resultListener) {
        this.uid = uid;
        Intent intent = new Intent(activity, targetActivity);
        activity.startActivity(intent);
        this.skipInterface = skipInterface;
        setResultListener(resultListener);
        Log.d(TAG, "跳转到指定患者测脉页面: " + uid);
    }
    /**
     * Starts nothing and changes no state.
     */
    public void toTargetMeasure(String targetType) {
        // 简化版本实现
        Log.d(TAG, "跳转到指定患者测脉页面（简化版本）: " + targetType);
    }

    /**
     * Opens MeasureHandsActivity with autoTest set to true and isLeft passed through unchanged as
     * isAutoTestLeftHand; uid and callbacks are stored as in toTargetMeasure.
     */
    public void toDirectMeasure(String uid, Activity activity,SkipInterface skipInterface, ResultListener resultListener,boolean isLeft) {
        this.uid = uid;
        Intent intent = new Intent(activity, MeasureHandsActivity.class);
        intent.putExtra("autoTest", true);
        intent.putExtra("isAutoTestLeftHand", isLeft);
        activity.startActivity(intent);
        this.skipInterface = skipInterface;
        setResultListener(resultListener);
        Log.d(TAG, "直接测脉，左手: " + isLeft);
    }
    public void toDirectMeasure() {
        // 简化版本实现
        Log.d(TAG, "直接测脉（无参数版本）");
    }

    /**
     * Only logs; no activity is started and no field changes.
     */
    public void toGoMeasure(boolean isLeft) {
        Log.d(TAG, "开始测脉，左手: " + isLeft);
    }

    /**
     * Does the same as toTargetMeasure, with the activity and target arguments in the other order,
     * but logs before starting the activity.
     */
    public void toMeasure(String uid, Activity activity, Class target, SkipInterface skipInterface, ResultListener resultListener) {
        Log.d(TAG, "跳转到测脉页面，用户ID: " + uid);
        this.uid = uid;
        Intent intent = new Intent(activity, target);
        activity.startActivity(intent);
        this.skipInterface = skipInterface;
        setResultListener(resultListener);
    }
    /**
     * Clears no field; uid, patient data and callbacks stay set.
     */
    public void clearMeasure() {
        Log.d(TAG, "清除测量数据");
    }
}
