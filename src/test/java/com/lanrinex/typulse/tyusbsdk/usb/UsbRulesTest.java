/*
 * Robolectric tests for the lower layers beneath the screens. `Recorder` subclasses
 * `TYUsbDeviceActivity` and logs every hook the USB base calls, so frame parsing and the CSV it
 * writes can be counted. `call` turns `HttpUtil`'s callback API into a returned string, so the
 * server's rules for tokens, results and empty replies can be checked in order. Other tests use
 * both `LanrinexManager` classes and the `ui` package screens, including a `LegacyMeasure`
 * subclass that restarts its 30 s reading.
 */
package com.lanrinex.typulse.tyusbsdk.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.lanrinex.typulse.R;
import com.lanrinex.typulse.standin.UsbPulseDevice;
import com.lanrinex.typulse.tyusbsdk.HandType;
import com.lanrinex.typulse.tyusbsdk.MeasureType;
import com.lanrinex.typulse.tyusbsdk.OssFileUtil;
import com.lanrinex.typulse.tyusbsdk.RealTimeDataItem;
import com.lanrinex.typulse.tyusbsdk.RealTimeMeasureStatus;
import com.lanrinex.typulse.tyusbsdk.TYUsbDeviceActivity;
import com.lanrinex.typulse.tyusbsdk.USBDataTemp;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseParamTen;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.net.TokenOverDueHttpImpl;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.HelpActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.MeasureHandsActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.SuccessActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Frame parsing, the server's rules, the report's empty reply, the managers' API and the ui
 * package screens
 */
public class UsbRulesTest extends UsbTestBase {

    /** records what the USB base hands to a screen */
    public static class Recorder extends TYUsbDeviceActivity {
        /**
         * One string for each hook call, in order; the counts and positions below all depend on
         * this order.
         */
        final List<String> hooks = new ArrayList<>();

        @Override
        protected int initLayoutResId() {
            // Any layout will do, because the recorder only needs the base to set up and start
            // measuring.
            return R.layout.activity_help;
        }

        @Override
        protected void init() {
            // The base calls `init()` during setup, so measuring starts as soon as the activity is
            // built.
            startMeasure(HandType.RIGHT_HAND, MeasureType.DROP_TYPE);
        }

        @Override
        protected void onMeasureStatusChanged(RealTimeMeasureStatus status) {
            hooks.add("status " + status.getCode());
        }

        @Override
        protected void onMeasureDataReceived(long currentTime, long totalTime, String[] measureData) {
            // Logs both times, the field count and field 97, so a single string shows whether a
            // data frame was parsed in full.
            hooks.add("data " + currentTime + "/" + totalTime + " " + measureData.length + " " + measureData[97]);
        }

        @Override
        protected void onMeasureInOtherStatus(String[] measureData) {
            // Frames that the base does not handle as data are logged by field 98 only.
            hooks.add("other " + measureData[98]);
        }

        @Override
        protected void onReceiveRealTimeData(RealTimeDataItem realtimeData) {
            hooks.add("wave " + realtimeData.time + " " + realtimeData.dataArray.size());
        }

        @Override
        protected void onReceiveAmplitudeData(List<Integer> amplitudes) {
            hooks.add("amplitude " + amplitudes.size());
        }

        @Override
        protected void onReceivePeriodicFeatureData(List<Integer> periodTimes) {
            hooks.add("period " + periodTimes);
        }

        @Override
        protected void onMeasureFinished() {
            hooks.add("finished");
        }
    }

    /**
     * Counts the hooks whose text begins with `prefix`; because "amplitude 4" is used as a prefix,
     * only amplitude batches of exactly 4 values are counted.
     */
    private static long count(List<String> hooks, String prefix) {
        return hooks.stream().filter(hook -> hook.startsWith(prefix)).count();
    }

    @Test
    public void framesParsedAndBadFramesDropped() throws Exception {
        // The device is told to send bad frames as well, so the exact counts below show how many
        // of each hook still ran.
        UsbPulseDevice.plugIn(true).badFrames = true;
        Recorder recorder = Robolectric.buildActivity(Recorder.class, new Intent().putExtra("measureId", "m-1")).setup().get();
        waitFor("finished", () -> recorder.hooks.contains("finished"));
        List<String> hooks = recorder.hooks;
        // The first status reported is 0, and the first frame handled is an "other" frame whose
        // field 98 is 2500.
        assertEquals("[status 0, other 2500]", hooks.subList(0, 2).toString());
        assertEquals(5, count(hooks, "status"));
        assertEquals(15, count(hooks, "other"));
        assertEquals(100, count(hooks, "data"));
        // The hook right after status 2 is the first data frame: 20 of 2000, with 99 fields and
        // field 97 equal to 25000.
        assertEquals("data 20/2000 99 25000", hooks.get(hooks.indexOf("status 2") + 1));
        // Each data frame is followed by one wave hook carrying the same time and 96 points.
        assertEquals("wave 20 96", hooks.get(hooks.indexOf("status 2") + 2));
        assertEquals(100, count(hooks, "wave"));
        assertEquals(10, count(hooks, "amplitude 4"));
        // Exactly one period hook runs, and it carries six values.
        assertEquals("[period [420, 1220, 420, 1220, 420, 1220]]", hooks.stream().filter(h -> h.startsWith("period")).toList().toString());
        // The measureId comes from the intent extra and is stored in the shared `USBDataTemp`.
        assertEquals("m-1", USBDataTemp.getInstance().measure_id);
        assertEquals("TY-U10", USBDataTemp.getInstance().device_model);
        // The CSV is written to the app's external files directory, with a name ending in
        // "_TY-Pulse_R.csv".
        File[] csv = recorder.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith("_TY-Pulse_R.csv"));
        List<String> rows = Files.readAllLines(csv[0].toPath());
        assertEquals(232, rows.size());
        // The row itself is the assertion message, so a failure shows what the first row really
        // held.
        assertTrue(rows.get(0), rows.get(0).startsWith("\"240\",\"TY-U10\""));
    }

    /**
     * Runs one `HttpUtil` request and blocks until one of its three callbacks fires. The
     * one-element array lets the anonymous class write the reply, and `waitFor` keeps the main
     * looper moving until it does.
     */
    private String call(Consumer<TokenOverDueHttpImpl<String>> request) throws Exception {
        String[] reply = new String[1];
        request.accept(new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {
                reply[0] = "overdue";
            }

            @Override
            public void showResponse(String response) {
                reply[0] = response;
            }

            @Override
            public void showError(String err) {
                reply[0] = "error " + err;
            }
        });
        waitFor("reply", () -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void measureResultOneOnlyWithStoredCsv() throws Exception {
        // With no authorization value set, the server answers as for an expired token, which
        // `call` returns as "overdue".
        HttpUtil.AuthorizationValue = null;
        assertEquals("overdue", call(impl -> HttpUtil.getInstance().getMeasurePulseResult(impl)));
        // The response to `check` is the authorization value that the following requests send.
        HttpUtil.AuthorizationValue = call(impl -> HttpUtil.getInstance().check(impl));
        USBDataTemp.getInstance().measure_id = "m-2";
        String url = OssFileUtil.endPoint + "/lanrinex/mai3/Csv/u/m-2.csv";
        // Saves a record whose CSV URL points at a storage key that does not exist yet.
        call(impl -> HttpUtil.getInstance().measurePulseSave(PulseParamTen.getParams("", 0, "20", "Android", "35", "u", "u", url, 0, "F"), impl));
        // While nothing is stored at the CSV key, the result is 0 even though a record was saved.
        assertEquals("{\"measure_result\":0,\"measure_id\":\"m-2\"}", call(impl -> HttpUtil.getInstance().getMeasurePulseResult(impl)));
        // Storing any bytes under that key is enough to make the same request return 1.
        server.objects.put("lanrinex/mai3/Csv/u/m-2.csv", "1,2\n".getBytes());
        assertEquals("{\"measure_result\":1,\"measure_id\":\"m-2\"}", call(impl -> HttpUtil.getInstance().getMeasurePulseResult(impl)));
        // For an unknown measure, the summary request returns an empty string rather than an
        // error.
        assertEquals("", call(impl -> HttpUtil.getInstance().getPulseTotalDesc("unknown", impl)));
    }

    @Test
    public void reportEmptyReplyAndFailedReplyShowDialogs() throws Exception {
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class,
                new Intent().putExtra("measureId", "unknown")).setup().get();
        // The success screen opens a web session first; the commit only makes sense once the
        // server knows the current authorization value.
        waitFor("web session", () -> HttpUtil.AuthorizationValue != null && server.sessions.containsKey(HttpUtil.AuthorizationValue));
        // Committing for an unknown measureId gets an empty reply, and the screen reports that in
        // a dialog.
        tap(success.findViewById(R.id.tv_commit));
        waitFor("empty reply dialog", () -> dialog() != null && dialog().isShowing());
        assertEquals("服务器响应为空字符串", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(success.isFinishing());
        // With the server stopped, a new success screen fails its request and offers the skip-tip
        // dialog.
        server.stop();
        SuccessActivity offline = Robolectric.buildActivity(SuccessActivity.class).setup().get();
        waitFor("retry dialog", () -> dialog() != null && dialog().isShowing()
                && offline.getString(R.string.measure_skip_tip_1).equals(shadowOf(dialog()).getMessage().toString()));
        // Started again so that the `@After` method stops a running server.
        server.start();
    }

    @Test
    public void bothManagers() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LanrinexManager manager = LanrinexManager.getInstance();
        manager.setPatientInfo("张三", 40, "男");
        manager.setDeviceName("TY-Pulse");
        assertEquals("张三|40|男|TY-Pulse|app-1|secret-1", manager.getPatientName() + "|" + manager.getPatientAge() + "|"
                + manager.getPatientGender() + "|" + manager.getDeviceName() + "|" + manager.getAppId() + "|" + manager.getAppSecret());
        List<String> results = new ArrayList<>();
        // The true flag and the orientation reach the hands screen as the autoTest,
        // isAutoTestLeftHand and screen_orientation extras.
        manager.toDirectMeasure("user-7", host, null, (pr, cmdType, measureId, reportData) -> results.add(measureId), true,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MeasureHandsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("autoTest", false) && intent.getBooleanExtra("isAutoTestLeftHand", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, intent.getIntExtra("screen_orientation", -1));
        assertEquals("user-7", manager.getUid());
        // Calling `onResult` directly passes the measureId to the listener set by
        // `toDirectMeasure`.
        manager.onResult("75", "pulseResult", "m-7", "{}");
        assertEquals("[m-7]", results.toString());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // `clearMeasure` also closes a help screen, not only the measuring screens.
        manager.clearMeasure();
        assertTrue(help.isFinishing());

        // A second manager class in the root package, with its own `init`, uid and three-argument
        // result listener.
        com.lanrinex.typulse.LanrinexManager root = com.lanrinex.typulse.LanrinexManager.getInstance();
        root.init("app-r", "secret-r", "user-r");
        root.toTargetMeasure("user-8", HelpActivity.class, host, null, (heartRate, measureId, report) -> { });
        assertEquals(HelpActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("user-8", root.getUid());
        assertTrue(root.getResultListener() != null);
    }

    /** a subclass, as an app writes one, that starts the 30 s reading */
    public static class LegacyMeasure extends com.lanrinex.typulse.ui.TYUsbDeviceActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startMeasure();
        }

        /** the app stops the reading and starts a new one */
        void restart() {
            // Stops the current reading before starting a new one, so a timer left from the first
            // reading must not end the second early.
            stopMeasure();
            startMeasure();
        }
    }

    @Test
    public void uiPackageScreens() throws Exception {
        List<String> results = new ArrayList<>();
        // The listener gets `pr` and `cmdType`; the screen below reports "75" and "pulseResult".
        LanrinexManager.getInstance().setResultListener((pr, cmdType, measureId, reportData) -> results.add(pr + " " + cmdType));
        // The age extra is a string; the screen parses it into the manager's int age of 30.
        Robolectric.buildActivity(com.lanrinex.typulse.ui.MainMeasureActivity.class,
                new Intent().putExtra("patientName", "李四").putExtra("patientAge", "30")).setup();
        assertEquals(30, LanrinexManager.getInstance().getPatientAge());
        waitFor("result about 3 s later", () -> !results.isEmpty());
        assertEquals("[75 pulseResult]", results.toString());

        List<String> rootResults = new ArrayList<>();
        com.lanrinex.typulse.LanrinexManager.getInstance().setResultListener((hr, measureId, report) -> rootResults.add(hr + " " + report));
        Robolectric.buildActivity(LegacyMeasure.class).setup();
        // Real time for the reading's background thread to start before the looper is driven.
        Thread.sleep(500);
        waitFor("30 s of readings", () -> !rootResults.isEmpty());
        // The report is checked only for its shape: digits for the heart rate, then braces
        // containing avgHeartRate with a number.
        assertTrue(rootResults.get(0), rootResults.get(0).matches("\\d+ \\{.*avgHeartRate=\\d+.*\\}"));

        // 10 s 后重新开始：第一次的 30 s 超时不会提前结束第二次
        rootResults.clear();
        LegacyMeasure legacy = Robolectric.buildActivity(LegacyMeasure.class).setup().get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The restart happens 10 s into looper time, so the second reading's 30 s end falls at 40
        // s. At 35 s exactly one result is present, and the second arrives by 45 s.
        legacy.restart();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(1, rootResults.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, rootResults.size());
    }
}
