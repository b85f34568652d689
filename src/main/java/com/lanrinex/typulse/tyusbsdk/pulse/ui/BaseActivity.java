/*
 * Base screen for activities. onCreate applies an optional orientation extra and inflates the
 * layout chosen by subclass hooks. It then styles the status bar, forces fullscreen, registers the
 * activity with AppManager and finally calls init. Subclasses supply initLayoutResId and init, and
 * may override initContentView and the status-bar hooks changeStatus, fitSystemWindows,
 * translucentStatus and setStatusBarColor. Permission handling is split: popupPermissionTip shows
 * a dialog whose confirm button requests permissions, and onRequestPermissionsResult forwards a
 * first-entry grant to onPermissionGet with the same request code. getResources pins the font
 * scale to 1.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanrinex.typulse.tyusbsdk.pulse.util.AppManager;
import com.lanrinex.typulse.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.statusbar.StatusBarUtil;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Per-subclass log tag; for example, it is "MainMeasureActivity" in that subclass.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * False until the first onStop, then true between each onStop and the next onStart.
     */
    protected boolean isStopped;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // A "screen_orientation" extra of -1 is skipped, and -1 is also the fallback value.
            // Passing -1 keeps the orientation declared elsewhere.
            if (getIntent().hasExtra("screen_orientation")) {
                int orientation = getIntent().getIntExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    setRequestedOrientation(orientation);
                }
            }
        }
        // initLayoutResId is called twice; returning 0 switches to initContentView, whose default
        // gives null.
        if (initLayoutResId() != 0) {
            setContentView(initLayoutResId());
        } else {
            setContentView(initContentView());
        }
        // Runs after the content view is set; setStatus receives the three hook values.
        if (changeStatus()) {
            setStatus(fitSystemWindows(), translucentStatus(), setStatusBarColor());
        }

        View decorView = getWindow().getDecorView();
        // This replaces the whole system UI visibility value with FULLSCREEN alone, so any flags
        // set earlier on the decor view through this call are cleared.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Registration comes before init, so the activity is tracked while subclass setup runs;
        // onDestroy removes it again.
        AppManager.getAppManager().addActivity(this);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    protected void setOrientation(int orientation) {
        this.setRequestedOrientation(orientation);
    }

    protected void otherSet() {
    }

    protected abstract int initLayoutResId();

    protected View initContentView() {
        return null;
    }

    protected abstract void init();

    protected void removeViewData() {
    }

    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (resources != null && configuration.fontScale != 1) {
            // This writes into the Configuration object obtained from super.getResources before a
            // context is built from it.
            configuration.fontScale = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // A new configuration context is created on every call while the scale is not 1.
                Context context = createConfigurationContext(configuration);
                resources = context.getResources();
                displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale;
            } else
                resources.updateConfiguration(configuration, displayMetrics);
        }
        return resources;
    }

    /**
     * 获得权限
     * 请通过requestCode区分不同的请求
     * 请通过requestCode区分不同的请求
     * 请通过requestCode区分不同的请求
     */
    protected void onPermissionGet(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry is checked, so for a multi-permission request onPermissionGet fires
        // when the first permission is granted, whatever happens to the others.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGet(requestCode);
        }
    }

    /**
     * 提示开启权限
     *
     * @param permission 需要开启的权限
     * @param tips       解释开启权限原因
     * @param request    请求码
     */
    protected void popupPermissionTip(String permission, @StringRes int tips, int request) {
        // The confirm listener issues the request; no listener is passed for the other button.
        DialogTipUtil.show(this, false, false, getString(tips),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = new String[]{permission};
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions, request);
                    }
                }, null);
    }

    protected void popupPermissionTip(ArrayList<String> permission, @StringRes int tips, int request) {
        DialogTipUtil.show(this, false, false, getString(tips),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is read at click time, not when the dialog is shown, so changes
                        // made to it in between are included in the request.
                        String[] permissions = permission.toArray(new String[permission.size()]);
                        LogUtil.w(TAG, "permission:" + permission);
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions,
                                request);
                    }
                }, null);
    }

    protected void popupPermissionTip(String permission, @StringRes int tips) {
        // The request code defaults to 1, which onPermissionGet receives on a grant.
        popupPermissionTip(permission, tips, 1);
    }

    protected boolean changeStatus() {
        return true;
    }

    protected boolean fitSystemWindows() {
        return true;
    }

    protected boolean translucentStatus() {
        return false;
    }

    protected int setStatusBarColor() {
        // The default is white, and it is used only when translucentStatus returns false.
        return ContextCompat.getColor(this, android.R.color.white);
    }

    protected void setStatus(boolean fitSystemWindows, boolean translucentStatus, int statusBarColor) {
        StatusBarUtil.setRootViewFitsSystemWindows(this, fitSystemWindows);
        if (translucentStatus)
            StatusBarUtil.setTranslucentStatus(this);
        else
            StatusBarUtil.setStatusBarColor(this, statusBarColor);
        // Dark status-bar icons are requested; if that call returns false, a semi-transparent
        // black (alpha 0x55) replaces the colour chosen above.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true))
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
    }
}
