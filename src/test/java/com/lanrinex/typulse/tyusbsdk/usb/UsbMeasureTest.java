/*
 * Robolectric tests that open the SDK's measurement screens the way an app does and follow each
 * screen through to its result. Most tests start from `LanrinexManager` or build a screen
 * directly, then plug in a `UsbPulseDevice`. They open each started intent with `next` and drive
 * the main looper through `waitFor`, `tap` and `press` from `UsbTestBase`. Callbacks land in
 * `results` as text, and the tests compare that text, the dialogs, the toasts, the device's
 * commands and the server's records. JUnit builds a new instance for each test, so `results` and
 * `host` start fresh every time.
 */
package com.lanrinex.typulse.tyusbsdk.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrinex.typulse.FixedReplyServer;
import com.lanrinex.typulse.R;
import com.lanrinex.typulse.standin.UsbPulseDevice;
import com.lanrinex.typulse.tyusbsdk.USBDataTemp;
import com.lanrinex.typulse.tyusbsdk.UsbEvent;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.HelpActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.MainMeasureActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.MeasureFlowActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.MeasureHandsActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.MeasureStepFlowActivity;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.SuccessActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The USB measurement and its screens, each part as an app opens it
 */
public class UsbMeasureTest extends UsbTestBase {
    /**
     * Each callback appends one string: the skip callback appends "skip" and the result listener
     * appends "cmdType|measureId|reportData". Assertions compare `toString()`, so a single skip
     * reads "[skip]".
     */
    private final List<String> results = new ArrayList<>();
    /**
     * A plain, already set-up activity that plays the calling app; `next(host, ...)` reads the
     * intents the manager starts from it.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Registers both callbacks on `results` and asks the manager to open `target` from `host`.
     */
    private void listen(String uid, Class<?> target) {
        LanrinexManager.getInstance().toTargetMeasure(uid, target, host, () -> results.add("skip"),
                (pr, cmdType, measureId, reportData) -> results.add(cmdType + "|" + measureId + "|" + reportData));
    }

    @Test
    public void startScreen() throws Exception {
        listen("user-1", MainMeasureActivity.class);
        MainMeasureActivity main = next(host, MainMeasureActivity.class);
        // Opening the start screen makes one session request on the server; waiting for it keeps
        // the later taps from racing that request.
        waitFor("session", () -> server.sessions.size() == 1);
        tap(main.findViewById(R.id.tv_scan));
        assertEquals("没有连接太一脉设备", toast());
        // With `allowPermission` false, the scan's USB permission request is refused, which gives
        // the second toast.
        UsbPulseDevice refused = UsbPulseDevice.plugIn(false);
        refused.allowPermission = false;
        tap(main.findViewById(R.id.tv_scan));
        assertEquals("您拒绝连接该设备", toast());
        // The refused device is unplugged before a new one is plugged in, so the third scan sees
        // only a device whose permission is allowed.
        refused.unplug();
        UsbPulseDevice.plugIn(false);
        tap(main.findViewById(R.id.tv_scan));
        assertEquals("已连接设备TY-Pulse", toast());
        // A successful scan starts `MeasureHandsActivity`, and that screen shows the connected
        // device's name.
        assertEquals("TY-Pulse", ((TextView) next(main, MeasureHandsActivity.class).findViewById(R.id.tv_device_name)).getText().toString());
        tap(main.findViewById(R.id.iv_logo));
        next(main, HelpActivity.class);
        // The skip button calls only the skip runnable, so `results` holds "skip" and no listener
        // entry.
        tap(main.findViewById(R.id.tv_skip));
        assertEquals("[skip]", results.toString());
    }

    @Test
    public void directMeasureToReport() throws Exception {
        UsbPulseDevice.plugIn(true);
        LanrinexManager.getInstance().toDirectMeasure("user-2", host, null,
                (pr, cmdType, measureId, reportData) -> results.add(cmdType + "|" + measureId + "|" + reportData), false);
        // No tap is needed here: the hands screen starts the flow screen on its own, with hand
        // extra 1.
        MeasureHandsActivity hands = next(host, MeasureHandsActivity.class);
        MeasureFlowActivity flow = next(hands, MeasureFlowActivity.class);
        String measureId = flow.getIntent().getStringExtra("measureId");
        assertEquals(1, flow.getIntent().getIntExtra("hand", -1));
        // Each `waitFor` step advances the main looper by 50 ms and sleeps 5 ms of real time, so
        // background upload, save and poll work can finish before the flow finishes itself.
        waitFor("measurement, upload, save and poll", flow::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
        assertEquals(measureId, USBDataTemp.getInstance().measure_id);
        JSONObject record = server.records.get(measureId);
        // The file name is cut from the URL itself, so this checks only the directory part: it
        // must be "/lanrinex/mai3/Csv/" followed by the uid.
        assertTrue(record.getString("csv_url").endsWith("/lanrinex/mai3/Csv/user-2/" + record.getString("csv_url").replaceAll(".*/", "")));
        // The hands screen only sees the flow's `RESULT_OK` once it is handed back here, and that
        // result is what makes it start `SuccessActivity`.
        returnResult(hands, flow);
        SuccessActivity success = next(hands, SuccessActivity.class);
        WebView web = success.findViewById(R.id.web);
        waitFor("report page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("mid=" + measureId));
        tap(success.findViewById(R.id.tv_commit));
        waitFor("report", () -> !results.isEmpty());
        // A split limit of 3 keeps any '|' inside the report JSON in the third part; for example
        // "c|m|{\"a\":\"x|y\"}" yields "{\"a\":\"x|y\"}".
        JSONObject report = new JSONObject(results.get(0).split("\\|", 3)[2]);
        assertEquals(measureId, report.getString("measure_id"));
        assertEquals(1, report.getInt("measure_result"));
        // 232 is the same row count that `UsbRulesTest` reads from the CSV the measurement writes.
        assertEquals(232, report.getInt("csv_rows"));
        // Committing the report closes the success screen and the hands screen that opened it.
        assertTrue(hands.isFinishing() && success.isFinishing());
    }

    @Test
    public void failedMeasurementOpensNoReport() throws Exception {
        UsbPulseDevice.plugIn(true);
        // While this server is up, the result poll gets data "busy", which the flow cannot read as
        // a result, so it shows the upload-failed dialog.
        FixedReplyServer replies = new FixedReplyServer("{\"code\":\"200\",\"message\":\"ok\",\"data\":\"busy\"}");
        // Built directly with autoTest set, the hands screen starts the flow without a tap and
        // without going through the manager.
        MeasureHandsActivity hands = Robolectric.buildActivity(MeasureHandsActivity.class, new Intent().putExtra("autoTest", true)).setup().get();
        MeasureFlowActivity flow = next(hands, MeasureFlowActivity.class);
        waitFor("unreadable result", () -> dialog() != null && dialog().isShowing());
        assertEquals(flow.getString(R.string.measure_data_uploading_failed), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the failure dialog ends the flow with `RESULT_MEASURE_FAIL` instead of
        // `RESULT_OK`.
        assertEquals(MeasureHandsActivity.RESULT_MEASURE_FAIL, shadowOf(flow).getResultCode());
        returnResult(hands, flow);
        // Given a failed result, the hands screen starts nothing, so no report screen opens.
        assertNull(shadowOf(hands).getNextStartedActivity());
        replies.stop();
    }

    /** the system's answer "denied" to the screen's last permission request */
    private static void deny(Activity activity, String[] permissions) {
        // Hands the pending permission request back as if the system screen answered. The extras
        // use Android's keys for requested names and their results, and the results array has one
        // denied entry, so `permissions` must list exactly one name.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        // Runs the main looper so the screen's reaction, such as re-showing its tip, happens
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deniedStorageAsksAgainOnlyWhileItMay() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Takes back the storage permission that `UsbTestBase` grants before each test, so the
        // start screen must ask for it.
        shadowOf(app).denyPermissions(storage);
        MainMeasureActivity main = Robolectric.buildActivity(MainMeasureActivity.class).setup().get();
        // The screen shows its own tip dialog first; the positive button then sends the system
        // permission request that `deny` answers.
        waitFor("permission tip", () -> dialog() != null && dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        // With the rationale flag true, a denial means the system may still ask again, so the
        // screen shows its tip once more.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        deny(main, storage);
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        // 用户选了“不再询问”：系统不再弹窗，本页也不再提示
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        deny(main, storage);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void handsTakeEventsAndUsbEvent() throws Exception {
        MeasureHandsActivity hands = Robolectric.buildActivity(MeasureHandsActivity.class).setup().get();
        // `toGoMeasure(true)` makes the open hands screen start the flow with hand 0 and a fresh
        // measureId, without any tap.
        LanrinexManager.getInstance().toGoMeasure(true);
        Intent intent = shadowOf(hands).getNextStartedActivity();
        assertEquals(MeasureFlowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("hand", -1));
        assertNotNull(intent.getStringExtra("measureId"));
        // The right-side button starts a flow with hand 1 instead.
        tap(hands.findViewById(R.id.tv_right));
        assertEquals(1, shadowOf(hands).getNextStartedActivity().getIntExtra("hand", -1));
        // A `UsbEvent` on the default EventBus is enough to close the hands screen.
        EventBus.getDefault().post(new UsbEvent());
        assertTrue(hands.isFinishing());
    }

    @Test
    public void stepMeasurementOpenedByApp() throws Exception {
        UsbPulseDevice device = UsbPulseDevice.plugIn(false);
        // The manager starts `MeasureStepFlowActivity` from `host`; the test then adds hand 0 to
        // that intent and builds the screen from it.
        LanrinexManager.getInstance().toMeasure("user-3", host, MeasureStepFlowActivity.class, null, null);
        Intent intent = shadowOf(host).getNextStartedActivity().putExtra("hand", 0);
        MeasureStepFlowActivity step = Robolectric.buildActivity(MeasureStepFlowActivity.class, intent).setup().get();
        waitFor("step measurement", step::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        String measureId = step.getIntent().getStringExtra("measureId");
        // The first command the device receives starts the reading and carries the hand and the
        // measureId, so for hand 0 it reads "1:0,1,<measureId>".
        assertEquals("1:0,1," + measureId, device.commands.get(0));
        // The saved record on the server keeps the hand from the intent.
        assertEquals(0, server.records.get(measureId).getInt("hand"));
    }

    @Test
    public void cancelOrClearStopsTheDevice() throws Exception {
        UsbPulseDevice device = UsbPulseDevice.plugIn(true);
        // A 20 ms sample delay keeps the reading going long enough to be cancelled after 60
        // frames.
        device.sampleDelay = 20;
        ActivityController<MeasureFlowActivity> cancelled = Robolectric.buildActivity(MeasureFlowActivity.class).setup();
        MeasureFlowActivity flow = cancelled.get();
        waitFor("measuring", () -> device.framesSent > 60);
        // A direct click, not `tap`, so no extra looper time passes before the cancel dialog
        // appears.
        flow.findViewById(R.id.ll_back).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("device stops", () -> device.cancelled);
        assertTrue(flow.isFinishing());
        // The command after the start command is "2:", the one sent when the user cancels.
        assertEquals("2:", device.commands.get(1));
        int sent = device.framesSent;
        Thread.sleep(200);
        // Over 200 ms of real time the frame count stays the same, so the device has stopped
        // sending, not merely the screen.
        assertEquals(sent, device.framesSent);
        // The cancelled screen is destroyed before the next flow opens, so only one flow screen
        // listens at a time.
        cancelled.destroy();

        // clearMeasure closes the next measurement while the device measures; Android then destroys it
        ActivityController<MeasureFlowActivity> cleared = Robolectric.buildActivity(MeasureFlowActivity.class).setup();
        // More than 60 new frames shows that the second flow really started measuring.
        waitFor("measuring again", () -> device.framesSent > sent + 60);
        LanrinexManager.getInstance().clearMeasure();
        assertTrue(cleared.get().isFinishing());
        cleared.destroy();
        // Gives the cleared reading's background work real time to wind down before a third flow
        // opens.
        Thread.sleep(200);
        MeasureFlowActivity again = Robolectric.buildActivity(MeasureFlowActivity.class).setup().get();
        // A full third reading that ends in `RESULT_OK` shows that clearing leaves the device
        // usable.
        waitFor("a whole measurement after the cleared one", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void backKeyCancelsAndPollRepliesAreHandled() throws Exception {
        UsbPulseDevice device = UsbPulseDevice.plugIn(true);
        device.sampleDelay = 20;
        ActivityController<MeasureStepFlowActivity> step = Robolectric.buildActivity(MeasureStepFlowActivity.class).setup();
        waitFor("measuring", () -> device.framesSent > 60);
        // The back key opens the same cancel dialog as the back button; its positive button stops
        // the device.
        step.get().onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("device stops", () -> device.cancelled);
        step.destroy();
        // With the delay back at 0, the later readings finish quickly and reach the polling stage.
        device.sampleDelay = 0;

        // 读不懂的结果按失败处理
        Thread.sleep(200);
        FixedReplyServer unreadable = new FixedReplyServer("{\"code\":\"200\",\"message\":\"ok\",\"data\":\"busy\"}");
        MeasureStepFlowActivity failed = Robolectric.buildActivity(MeasureStepFlowActivity.class).setup().get();
        waitFor("unreadable result", () -> dialog() != null && dialog().isShowing());
        assertEquals(failed.getString(R.string.measure_data_uploading_failed), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        unreadable.stop();

        // 轮询期间按返回键离开：页面销毁后不再轮询，也不再弹出失败提示
        FixedReplyServer replies = new FixedReplyServer("{\"code\":\"503\",\"message\":\"busy\"}");
        for (Class<? extends Activity> screen : List.of(MeasureFlowActivity.class, MeasureStepFlowActivity.class)) {
            Thread.sleep(200);
            // Polls are counted from this point so that each screen in the loop is checked on its
            // own increase.
            int before = replies.polls.get();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            waitFor("polling", () -> replies.polls.get() > before);
            controller.get().onBackPressed();
            press(DialogInterface.BUTTON_POSITIVE);
            controller.destroy();
            int polls = replies.polls.get();
            // Thirty seconds of looper time would run any poll the screen had scheduled. The 300
            // ms real sleep also lets a request already in flight on another thread arrive before
            // the count is compared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Thread.sleep(300);
            assertEquals(polls, replies.polls.get());
            // The latest dialog is the cancel dialog the test just confirmed; no failure dialog
            // has replaced it.
            assertFalse(dialog().isShowing());
        }
        replies.stop();
    }

    @Test
    public void helpScreen() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(help.getString(R.string.help_title), ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
        // The help text comes from resources and must not be empty.
        assertFalse(((TextView) help.findViewById(R.id.tv_help)).getText().toString().isEmpty());
        tap(help.findViewById(R.id.iv_back));
        assertTrue(help.isFinishing());
    }

    @Test
    public void detachClosesTheMeasurement() throws Exception {
        UsbPulseDevice device = UsbPulseDevice.plugIn(true);
        device.sampleDelay = 20;
        MeasureHandsActivity hands = Robolectric.buildActivity(MeasureHandsActivity.class).setup().get();
        // The left button starts the flow; here the device is plugged in with a sample delay, so
        // the reading is still running when it is unplugged.
        tap(hands.findViewById(R.id.tv_left));
        MeasureFlowActivity flow = next(hands, MeasureFlowActivity.class);
        waitFor("measuring", () -> device.framesSent > 60);
        // Unplugging mid-reading brings up the detach dialog. Confirming it closes both the flow
        // and the hands screen that started it.
        device.unplug();
        waitFor("detach dialog", () -> dialog() != null && dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(flow.isFinishing() && hands.isFinishing());
        // A new start screen's scan finds no device after the unplug, so it shows the no-device
        // toast.
        MainMeasureActivity main = Robolectric.buildActivity(MainMeasureActivity.class).setup().get();
        tap(main.findViewById(R.id.tv_scan));
        assertEquals("没有连接太一脉设备", toast());
    }

    @Test
    public void orientationExtraApplied() {
        // This overload passes the orientation on to the started screen, which then requests it
        // for itself.
        LanrinexManager.getInstance().toTargetMeasure("user-4", MainMeasureActivity.class, host, null, null,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        MainMeasureActivity main = next(host, MainMeasureActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
    }

    @Test
    public void tokenFailureShowsRetryOrSkip() throws Exception {
        // With an empty secret the token request fails, so the start screen offers retry or skip.
        LanrinexManager.getInstance().init("app-1", "", app);
        listen("user-5", MainMeasureActivity.class);
        MainMeasureActivity main = next(host, MainMeasureActivity.class);
        waitFor("retry dialog", () -> dialog() != null && dialog().isShowing());
        // A valid secret is set before pressing retry, so the retry gets a session and the server
        // records exactly one.
        LanrinexManager.getInstance().init("app-1", "secret-1", app);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("session after retry", () -> server.sessions.size() == 1);
        LanrinexManager.getInstance().init("app-1", "", app);
        listen("user-5", MainMeasureActivity.class);
        main = next(host, MainMeasureActivity.class);
        waitFor("retry dialog again", () -> dialog() != null && dialog().isShowing());
        // The negative button takes the skip path: it calls the skip runnable and closes the
        // screen. Only this skip appears, because the first round ended with a retry.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[skip]", results.toString());
        assertTrue(main.isFinishing());
    }
}
