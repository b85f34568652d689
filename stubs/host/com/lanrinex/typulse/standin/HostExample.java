/*
 * Stand-in for the uni-app host (the runtime that loads TyPulseManager), as one short example, not a
 * test: it makes the host Activity under Robolectric, creates the module with that Activity as its
 * context, calls the module's @UniJSMethods the way JS does and prints every map a callback gets.
 * A screen a call opens is started as Android would; a screen that waits for a person's tap stays
 * open, and the example says so: it taps for nobody. The report server, the USB device and the BLE
 * device are the stand-ins beside this file. Run: mvn -B -ntp test -Dtest=HostExample
 */
package com.lanrinex.typulse.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lanrinex.typulse.PulseResult;
import com.lanrinex.typulse.R;
import com.lanrinex.typulse.TyPulseManager;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.MeasureFlowActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.MeasureHandsActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.SuccessActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.util.AppManager;
import com.lanrinex.typulse.ui.MainMeasureActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPulseDevice.Manager.class)
public class HostExample {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private int answers;

    /** a JS callback: prints what it gets */
    private UniJSCallback js(String call) {
        return new UniJSCallback() {
            public void invoke(Object data) {
                answers++;
                System.out.println("  " + call + " → " + data);
            }

            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /** runs the main looper until done, up to 30 s of real time (HTTP, USB and OSS run on threads) */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** the screen the activity started last, started as Android would */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("  [screen] " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        // the host app already holds the storage permission the measurement screens check
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReportServer server = new ReportServer();
        server.start();
        UsbPulseDevice.plugIn(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        new BlePulseDevice();

        TyPulseManager module = new TyPulseManager();
        module.mUniSDKInstance = new UniSDKInstance(host);

        System.out.println("initSDK / setPatientInfo / getDeviceInfo");
        module.initSDK("demo-app", "demo-secret", "user-001", js("initSDK"));
        module.setPatientInfo("张三", "abc", "男", "p-001", js("setPatientInfo"));
        module.getDeviceInfo(js("getDeviceInfo (no BLE device connected yet)"));

        System.out.println("setOrientationConfig / getOrientationConfig");
        module.setOrientationConfig(new JSONObject("{\"autoOrientation\":false,\"orientation\":\"portrait\"}"), js("setOrientationConfig"));
        module.setOrientationConfig(null, js("setOrientationConfig(null)"));
        module.getOrientationConfig(js("getOrientationConfig"));

        System.out.println("startMeasure: ui.MainMeasureActivity answers after about 3 s");
        module.startMeasure(js("startMeasure"));
        open(host, MainMeasureActivity.class);
        int before = answers;
        waitFor(() -> answers > before);

        System.out.println("toTargetMeasure: the next result reaches its callback (the app opens ui.MainMeasureActivity)");
        module.toTargetMeasure("usb", js("toTargetMeasure"));
        host.startActivity(new Intent(host, MainMeasureActivity.class));
        open(host, MainMeasureActivity.class);
        int target = answers;
        waitFor(() -> answers > target);

        System.out.println("toDirectMeasure: the right hand on the USB device, then the report");
        module.toDirectMeasure(js("toDirectMeasure"));
        MeasureHandsActivity hands = open(host, MeasureHandsActivity.class);
        MeasureFlowActivity flow = open(hands, MeasureFlowActivity.class);
        waitFor(flow::isFinishing);
        System.out.println("  measurement " + flow.getIntent().getStringExtra("measureId") + " stored: "
                + server.records.get(flow.getIntent().getStringExtra("measureId")));
        shadowOf(hands).receiveResult(flow.getIntent(), shadowOf(flow).getResultCode(), null);
        SuccessActivity report = open(hands, SuccessActivity.class);
        WebView web = report.findViewById(R.id.web);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        System.out.println("  report page " + shadowOf(web).getLastLoadedUrl());
        System.out.println("  SuccessActivity waits for the person to tap " + report.getString(R.string.app_confirm)
                + " (tv_commit); then toDirectMeasure's callback gets the result");

        System.out.println("toMeasure: the BLE start screen, in the forced portrait orientation");
        module.toMeasure(js("toMeasure"));
        Activity bleStart = open(host, com.lanrinex.typulse.zhimai.ui.activity.MeasureMainActivity.class);
        System.out.println("  requested orientation " + bleStart.getRequestedOrientation()
                + "; MeasureMainActivity waits for the person to scan, pick the device and the hand");

        System.out.println("stopMeasure / clearMeasure / module callbacks");
        module.stopMeasure(js("stopMeasure"));
        module.clearMeasure(js("clearMeasure"));
        System.out.println("  report screen closed: " + report.isFinishing());
        module.onMeasureProgress(50);
        module.onMeasureError("设备未连接");
        module.onMeasureResult(new PulseResult(72, "120/80", 98, System.currentTimeMillis(), "良好"));
        module.onSkip();
        shadowOf(Looper.getMainLooper()).idle();
        module.onActivityDestroy();
        module.onSkip();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  (after onActivityDestroy nothing more reaches JS)");
        AppManager.getAppManager().finishAllActivity();
        server.stop();
    }
}
