/*
 * Exercises TyPulseManager as the uni-app bridge would: each test builds a host Activity, wraps it
 * in a UniSDKInstance, calls module methods and reads the maps the module hands to the callback.
 * Flows that open screens are followed by capturing the started Intent and building that Activity
 * with Robolectric. Results are injected through LanrinexManager.getInstance().onResult. The
 * LanrinexManager singleton holds the app id, secret, uid and patient data that later calls read
 * back.
 */
package com.lanrinex.typulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrinex.typulse.standin.BlePulseDevice;
import com.lanrinex.typulse.standin.ReportServer;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.HelpActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.MeasureFlowActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.MeasureHandsActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.util.AppManager;
import com.lanrinex.typulse.ui.MainMeasureActivity;
import com.lanrinex.typulse.zhimai.ui.activity.MeasureMainActivity;
import com.weldelio.ble.BleController;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TyPulseManager called the way the uni-app runtime calls it, with the host Activity as
 * its context
 */
@RunWith(RobolectricTestRunner.class)
public class TyPulseManagerTest {
    /**
     * JUnit makes a new test-class instance per test, so each test gets its own set-up host
     * Activity, module and reply list.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final TyPulseManager module = new TyPulseManager();
    private final List<Map<String, Object>> answers = new ArrayList<>();
    /**
     * invokeAndKeepAlive funnels into invoke, so one-shot and kept-alive replies land in answers
     * in arrival order.
     */
    private final UniJSCallback callback = new UniJSCallback() {
        @SuppressWarnings("unchecked")
        public void invoke(Object data) {
            answers.add((Map<String, Object>) data);
        }

        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };

    {
        // Runs at construction, before any test method, so the module's context is the host
        // Activity rather than the application.
        module.mUniSDKInstance = new UniSDKInstance(host);
    }

    /**
     * Drains the main looper first so replies the module posts there are recorded; if no reply has
     * arrived at all, the get throws.
     */
    private Map<String, Object> last() {
        shadowOf(Looper.getMainLooper()).idle();
        return answers.get(answers.size() - 1);
    }

    /**
     * Polls up to 2000 times. Each step advances the main looper clock 10 ms and sleeps 5 ms of
     * real time so background threads can progress, which caps the wait near 20 s of looper time.
     * The final assert fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void initSdkStoresTheAppAndKeepsTheLastUid() {
        // An empty uid is accepted with success true. The later null callback is tolerated, and a
        // null uid leaves "user-9" in place, as read after toDirectMeasure.
        module.initSDK("app-1", "secret-1", "", callback);
        assertEquals(true, last().get("success"));
        assertEquals("app-1", LanrinexManager.getInstance().getAppId());
        assertEquals("secret-1", LanrinexManager.getInstance().getAppSecret());
        module.initSDK("app-1", "secret-1", "user-9", null);
        module.initSDK("app-1", "secret-1", null, callback);
        module.toDirectMeasure(callback);
        assertEquals("user-9", LanrinexManager.getInstance().getUid());
    }

    @Test
    public void setPatientInfoStoresZeroForAnAgeThatIsNoNumber() {
        // The age "abc" is stored as 0 while the call still reports success; "42" becomes 42.
        module.setPatientInfo("张三", "abc", "男", "p1", callback);
        assertEquals(true, last().get("success"));
        assertEquals(0, LanrinexManager.getInstance().getPatientAge());
        assertEquals("张三", LanrinexManager.getInstance().getPatientName());
        module.setPatientInfo("张三", "42", "男", "p1", callback);
        assertEquals(42, LanrinexManager.getInstance().getPatientAge());
    }

    @Test
    public void startMeasureHandsTheScreensResultToTheCallback() throws Exception {
        module.initSDK("app-1", "secret-1", "user-1", null);
        module.startMeasure(callback);
        // startMeasure only starts MainMeasureActivity; the reply arrives once that screen is
        // built from the captured Intent, hence waitFor.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MainMeasureActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(MainMeasureActivity.class, intent).setup();
        waitFor(() -> !answers.isEmpty());
        assertEquals("pulseResult", last().get("cmdType"));
        assertEquals("75", last().get("pr"));
        assertTrue(((String) last().get("measureId")).startsWith("MEASURE_"));
    }

    @Test
    public void toMeasureOpensTheBleStartAndAnswersDeviceInfoStopSkipAndResult() throws Exception {
        // The ReportServer runs before the screen opens, since the test then waits for
        // HttpUtil.AuthorizationValue to be set. BleController is recycled and the adapter enabled
        // so the scan starts from a fresh controller.
        ReportServer server = new ReportServer();
        server.start();
        BleController.getInstance().recycle();
        BluetoothAdapter.getDefaultAdapter().enable();
        BlePulseDevice device = new BlePulseDevice();
        module.initSDK("app-1", "secret-1", "user-5", null);
        module.toMeasure(callback);
        MeasureMainActivity main = Robolectric.buildActivity(MeasureMainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> HttpUtil.AuthorizationValue != null);
        // Scan and connect permissions are granted before tv_scan is pressed. The 500 ms idle lets
        // the scan list the device as row 0, which is then chosen and confirmed with tv_left.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        main.findViewById(R.id.tv_scan).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((RecyclerView) main.findViewById(R.id.rv_device)).findViewHolderForAdapterPosition(0).itemView.performClick();
        main.findViewById(R.id.tv_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Expects the name and MAC of BlePulseDevice, connected true and battery 80.
        module.getDeviceInfo(callback);
        @SuppressWarnings("unchecked") Map<String, Object> info = (Map<String, Object>) last().get("data");
        assertEquals(BlePulseDevice.NAME, info.get("deviceName"));
        assertEquals(BlePulseDevice.MAC, info.get("deviceId"));
        assertEquals(true, info.get("isConnected"));
        assertEquals(80, info.get("battery"));
        module.stopMeasure(callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(true, last().get("success"));
        // The last command the BlePulseDevice recorded after stopMeasure must be 2.
        assertEquals(2, (int) device.commands.get(device.commands.size() - 1));

        main.findViewById(R.id.tv_skip).performClick();
        assertEquals("skip", last().get("type"));
        // onResult's third argument comes back as measureId and its fourth as reportData.
        LanrinexManager.getInstance().onResult("滑", "pulseResult", "user-5", "{\"measure_result\":1}");
        assertEquals("pulseResult", last().get("cmdType"));
        assertEquals("user-5", last().get("measureId"));
        assertEquals("{\"measure_result\":1}", last().get("reportData"));
        server.stop();
    }

    @Test
    public void toDirectMeasureOpensTheRightHandAndReportsTheResult() {
        module.initSDK("app-1", "secret-1", "user-6", null);
        module.toDirectMeasure(callback);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MeasureHandsActivity.class.getName(), intent.getComponent().getClassName());
        // The defaults passed to the extra getters are the opposite of the expected values, so a
        // missing extra fails the test.
        assertTrue(intent.getBooleanExtra("autoTest", false));
        assertFalse(intent.getBooleanExtra("isAutoTestLeftHand", true));
        LanrinexManager.getInstance().onResult("滑", "pulseResult", "m-6", "{}");
        assertEquals("pulseResult", last().get("cmdType"));
        assertEquals("m-6", last().get("measureId"));
    }

    @Test
    public void toTargetMeasureReportsTheNextResult() {
        module.toTargetMeasure("usb", callback);
        // The next onResult is reported with type "result", its first argument as pr and its
        // fourth as reportData.
        LanrinexManager.getInstance().onResult("弦", "pulseResult", "m-7", "{\"a\":1}");
        assertEquals("result", last().get("type"));
        assertEquals("弦", last().get("pr"));
        assertEquals("{\"a\":1}", last().get("reportData"));
    }

    @Test
    public void clearMeasureClosesTheTrackedScreens() {
        // Merely setting up a HelpActivity is enough for clearMeasure to finish it, and the call
        // still replies success.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        module.clearMeasure(callback);
        assertTrue(help.isFinishing());
        assertEquals(true, last().get("success"));
    }

    @Test
    public void orientationConfigReachesTheMeasuringScreen() throws Exception {
        module.setOrientationConfig(new JSONObject("{\"autoOrientation\":false,\"orientation\":\"landscape\"}"), callback);
        assertEquals("landscape", last().get("orientation"));
        module.initSDK("app-1", "secret-1", "user-8", null);
        module.toMeasure(callback);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The landscape setting travels as the int extra screen_orientation, and
        // MeasureMainActivity applies it as its requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, intent.getIntExtra("screen_orientation", -1));
        Activity screen = Robolectric.buildActivity(MeasureMainActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        module.getOrientationConfig(callback);
        assertEquals(false, last().get("autoOrientation"));
        assertEquals("landscape", last().get("currentOrientation"));
        // the USB path: the hands screen hands the orientation on to the measuring and report screens
        module.toDirectMeasure(callback);
        MeasureHandsActivity hands = Robolectric.buildActivity(MeasureHandsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Activity flow = Robolectric.buildActivity(MeasureFlowActivity.class, shadowOf(hands).getNextStartedActivity()).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, flow.getRequestedOrientation());
        // receiveResult plays MeasureFlowActivity returning RESULT_OK, after which the hands
        // screen starts its next screen with the same landscape extra.
        shadowOf(hands).receiveResult(flow.getIntent(), Activity.RESULT_OK, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, shadowOf(hands).getNextStartedActivity().getIntExtra("screen_orientation", -1));

        // An unknown orientation name is answered as "unspecified", and a null config gives
        // success false.
        module.setOrientationConfig(new JSONObject("{\"orientation\":\"sideways\"}"), callback);
        assertEquals("unspecified", last().get("orientation"));
        module.setOrientationConfig(null, callback);
        assertEquals(false, last().get("success"));
    }

    @Test
    public void orientationConfigWithoutAnActivityLeavesOutTheCurrentOrientation() {
        // Finishing every tracked activity and giving the module the Application as context leaves
        // no activity to read, so getOrientationConfig succeeds without a currentOrientation key.
        AppManager.getAppManager().finishAllActivity();
        TyPulseManager appModule = new TyPulseManager();
        appModule.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        appModule.initSDK("app-1", "secret-1", "user-1", null);
        appModule.getOrientationConfig(callback);
        assertEquals(true, last().get("success"));
        assertFalse(last().containsKey("currentOrientation"));
    }
}
