package com.lanrinex.typulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrinex.typulse.standin.BlePulseDevice;
import com.lanrinex.typulse.standin.ReportServer;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.SuccessActivity;
import com.lanrinex.typulse.zhimai.ui.activity.MeasureMainActivity;
import com.lanrinex.typulse.zhimai.ui.activity.measure.BleMeasureFlowActivity;
import com.weldelio.ble.BleController;
import com.weldelio.ble.BleDataUtil;
import com.weldelio.ble.IDeviceInterface;
import com.weldelio.ble.IMeasureListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The BLE measurement on the device and server stand-ins. Before each test the app does
 * LanrinexManager.toMeasure(MeasureMainActivity), and the user scans, taps the device and the left
 * hand: the device is connected and BleMeasureFlowActivity is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class BleMeasureTest {
    private final ReportServer server = new ReportServer();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private final IDeviceInterface recorder = new IDeviceInterface() {
        public void onStatus(int status, int battery) {
            calls.add("status " + status + " " + battery);
        }

        public void onLowPowerNotify(int battery) {
            calls.add("low " + battery);
        }

        public void onInitSensorFailed() {
            calls.add("sensor");
        }

        public void onVersion(int hardware, int firmware, int data, int channel) {
            calls.add("version " + hardware);
        }
    };
    private BlePulseDevice device;
    private MeasureMainActivity main;

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** real threads (HTTP, OSS upload) answer through the main looper: idle it until done */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static byte[] frame(int type, int... values) {
        byte[] body = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            body[i] = (byte) values[i];
        }
        return BleDataUtil.getCommandBytes(new byte[]{(byte) 0xAA, 0x55, (byte) 0xAA, 0x55}, 1, body, (short) type);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private void send(byte[]... packets) {
        for (byte[] packet : packets) {
            device.notifyPacket(packet);
        }
        idle(100);
    }

    private void tapDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(100);
    }

    @Before
    public void connect() throws Exception {
        server.start();
        HttpUtil.AuthorizationValue = null;
        BleController.getInstance().recycle();
        BluetoothAdapter.getDefaultAdapter().enable();
        device = new BlePulseDevice();
        LanrinexManager.getInstance().init("app-1", "secret-1", RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LanrinexManager.getInstance().toMeasure("user-7", host, MeasureMainActivity.class, () -> results.add("skip"),
                (pr, cmdType, measureId, reportData) -> results.add(cmdType + " " + measureId + " " + reportData));
        main = open(MeasureMainActivity.class, shadowOf(host).getNextStartedActivity());
        await(() -> HttpUtil.AuthorizationValue != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        main.findViewById(R.id.tv_scan).performClick();
        idle(500);
        ((RecyclerView) main.findViewById(R.id.rv_device)).findViewHolderForAdapterPosition(0).itemView.performClick();
        main.findViewById(R.id.tv_left).performClick();
        idle(500);
        assertTrue(BleController.getInstance().isConnected());
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        server.stop();
    }

    @Test
    public void measuresTheLeftHandUpToTheListenersResult() throws Exception {
        Intent flowIntent = shadowOf(main).getNextStartedActivity();
        BleMeasureFlowActivity flow = open(BleMeasureFlowActivity.class, flowIntent);
        idle(70_000);
        await(flow::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());

        shadowOf(main).receiveResult(flowIntent, Activity.RESULT_OK, null);
        SuccessActivity report = open(SuccessActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("user-7", report.getIntent().getStringExtra("measureId"));
        await(() -> shadowOf((WebView) report.findViewById(R.id.web)).getLastLoadedUrl() != null);
        report.findViewById(R.id.tv_commit).performClick();
        await(() -> results.stream().anyMatch(result -> result.startsWith("pulseResult")));
        String result = results.get(results.size() - 1);
        assertTrue(result, result.startsWith("pulseResult user-7 {") && result.contains("\"hand\":0"));
        assertTrue(server.records.get("user-7").toString().contains("左手寸脉"));
    }

    private String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    @Test
    public void unreadableStatusReplyShowsItsDialog() throws Exception {
        FixedReplyServer replies = new FixedReplyServer("{\"code\":\"200\",\"message\":\"ok\",\"data\":\"busy\"}");
        BleMeasureFlowActivity flow = open(BleMeasureFlowActivity.class, shadowOf(main).getNextStartedActivity());
        idle(70_000);
        await(() -> latestDialogMessage() != null);
        assertEquals(flow.getString(R.string.measure_data_error), latestDialogMessage());
        replies.stop();
    }

    @Test
    public void csvThatCannotBeWrittenFailsTheMeasurement() throws Exception {
        // 存放 CSV 的目录位置被一个文件占着
        File blocker = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "report");
        assertTrue(blocker.createNewFile());
        BleMeasureFlowActivity flow = open(BleMeasureFlowActivity.class, shadowOf(main).getNextStartedActivity());
        idle(70_000);
        await(() -> latestDialogMessage() != null);
        assertEquals(flow.getString(R.string.measure_failed), latestDialogMessage());
        assertTrue(server.objects.isEmpty());
        blocker.delete();
    }

    @Test
    public void leavingWhilePollingStopsThePoll() throws Exception {
        FixedReplyServer replies = new FixedReplyServer("{\"code\":\"200\",\"message\":\"ok\",\"data\":\"\"}");
        ActivityController<BleMeasureFlowActivity> flow = Robolectric.buildActivity(BleMeasureFlowActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        idle(70_000);
        await(() -> replies.polls.get() > 0);
        flow.get().finish();
        flow.destroy();
        int polls = replies.polls.get();
        idle(30_000);
        Thread.sleep(300);
        assertEquals(polls, replies.polls.get());
        assertEquals(null, latestDialogMessage());
        replies.stop();
    }

    @Test
    public void nineStepReadAsksEveryStep() {
        List<String> events = new ArrayList<>();
        BleController.getInstance().setIMeasureListener((IMeasureListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMeasureListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        BleController.getInstance().getSanBuJiuHou();
        idle(1000);
        assertEquals(9, Collections.frequency(device.commands, 5));
        // 没有脉象结果时九步读完即告失败
        assertEquals(List.of("onMeasureFailed"), events);
    }

    @Test
    public void framesAreReassembledAndBadChecksDropped() {
        BleController.getInstance().setIBLEInterface(recorder);
        byte[] version = frame(0xF0, 0, 0, 0x1C, 0xA4, 0, 0, 0, 1, 0, 1, 0, 2);
        send(BleDataUtil.SubArray(version, 0, 7), BleDataUtil.SubArray(version, 7, version.length - 7));
        send(BleDataUtil.MergerArray(frame(1, 1, 61), frame(1, 1, 62)));
        byte[] bad = frame(1, 1, 33);
        bad[bad.length - 1]++;
        send(bad);
        send(frame(1, 1, 44));
        assertEquals(List.of("version 7332", "status 1 61", "status 1 62", "status 1 44"), calls);
    }

    @Test
    public void status5AsksForTheResultOnce() {
        device.silent = true;
        send(frame(1, 5, 80));
        send(frame(1, 5, 80));
        assertEquals(1, Collections.frequency(device.commands, 4));
    }

    @Test
    public void lowPowerBandsAlertOnceEach() {
        for (int battery : new int[]{25, 25, 15, 15, 5, 5}) {
            device.battery = battery;
            BleController.getInstance().getStatus();
            idle(100);
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.ble_low_battery, 10), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sensorFailureRecyclesAndTellsTheScreen() {
        send(frame(1, 0xFF, 80));
        assertFalse(BleController.getInstance().isHasDevice());
        assertEquals(main.getString(R.string.ble_sensor_error_tip), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void timeoutShowsItsDialog() {
        device.silent = true;
        BleMeasureFlowActivity flow = open(BleMeasureFlowActivity.class, shadowOf(main).getNextStartedActivity());
        idle(159_000);
        assertFalse(flow.isFinishing());
        idle(2_000);
        assertEquals(flow.getString(R.string.measure_failed), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
        assertTrue(flow.isFinishing());
    }

    @Test
    public void cancelStopsTheDeviceAndClosesTheScreen() {
        BleMeasureFlowActivity flow = open(BleMeasureFlowActivity.class, shadowOf(main).getNextStartedActivity());
        idle(10_000);
        flow.findViewById(R.id.iv_cancel).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(flow.isFinishing());
        assertEquals(2, (int) device.commands.get(device.commands.size() - 1));
        BleController.getInstance().setIBLEInterface(recorder);
        idle(60_000);
        assertEquals(List.of(), calls);
    }
}
