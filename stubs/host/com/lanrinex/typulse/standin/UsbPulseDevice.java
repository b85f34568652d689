/*
 * Stand-in for the USB pulse device (a device, not to be had here), behind Robolectric's
 * ShadowUsbManager / ShadowUsbDeviceConnection. Use @Config(shadows = UsbPulseDevice.Manager.class)
 * and plugIn(). When the project opens the device, a device thread reads the commands the project
 * writes (getOutgoingDataStream) and answers with frames of the protocol described at the top of
 * TYUsbDeviceActivity (writeIncomingData): device info echoing the measure id, statuses 0-4, data
 * frames (99 fields, [97]/[98] pressure x100), wave frames (96 values), amplitude and periodic
 * feature frames, all from a synthetic 75/min pulse. A cancel command stops the measurement, and so
 * does a failed write (the app stopped reading); either way the device takes the next command.
 */
package com.lanrinex.typulse.standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;

import com.weldelio.ble.BleDataUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UsbPulseDevice {
    private static final byte[] HEADER = {(byte) 0xAA, 0x55, (byte) 0xAA, 0x55};
    /** samples of the measuring phase, 20 ms apart */
    private static final int SAMPLES = 100;
    private static int sCount;
    /** device name → the plugged device */
    private static final Map<String, UsbPulseDevice> sPlugged = new ConcurrentHashMap<>();

    private final UsbDevice device;
    /** the user's answer when the project asks for permission */
    public boolean allowPermission = true;
    /** first send stray bytes, a frame with a wrong check and a data frame with too few fields */
    public boolean badFrames;
    /** when > 0, wait this many ms after each measuring sample (time to cancel) */
    public int sampleDelay;
    /** type and body of every command the project wrote */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    public volatile int framesSent;
    public volatile boolean cancelled;
    private int serial;

    private UsbPulseDevice(UsbDevice device) {
        this.device = device;
    }

    /**
     * Plugs a new device in; hasPermission: the app may already use it
     */
    public static UsbPulseDevice plugIn(boolean hasPermission) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "pulse", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "pulse", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + (++sCount), 1234, 5678,
                UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0, "Lanrinex", "TY-Pulse", "1.0",
                new UsbConfiguration[]{configuration}, "TY" + sCount, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "TY" + sCount;
            }
        });
        UsbPulseDevice pulseDevice = new UsbPulseDevice(device);
        sPlugged.put(device.getDeviceName(), pulseDevice);
        ShadowUsbManager usbManager = Shadow.extract(usbManager());
        usbManager.addOrUpdateUsbDevice(device, hasPermission);
        return pulseDevice;
    }

    /**
     * Pulls the cable: the system's detach broadcast reaches the app's UsbDeviceReceiver
     */
    public void unplug() {
        ShadowUsbManager usbManager = Shadow.extract(usbManager());
        usbManager.removeUsbDevice(device);
        sPlugged.remove(device.getDeviceName());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /**
     * The device side of the system's UsbManager: opening starts the device thread, a permission
     * request is answered as the user set it
     */
    @Implements(UsbManager.class)
    public static class Manager extends ShadowUsbManager {
        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            UsbDeviceConnection connection = super.openDevice(device);
            UsbPulseDevice pulseDevice = sPlugged.get(device.getDeviceName());
            Thread thread = new Thread(() -> pulseDevice.run(Shadow.extract(connection)), "UsbPulseDevice");
            thread.setDaemon(true);
            thread.start();
            return connection;
        }

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) throws PendingIntent.CanceledException {
            boolean allow = sPlugged.get(device.getDeviceName()).allowPermission;
            if (allow) {
                grantPermission(device);
            }
            pendingIntent.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                    .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allow));
        }
    }

    private void run(ShadowUsbDeviceConnection connection) {
        try {
            // the shadow makes its outgoing pipe when the project claims the interface
            while (ReflectionHelpers.getField(connection, "outgoingDataPipedInputStream") == null) {
                Thread.sleep(5);
            }
            DataInputStream in = new DataInputStream(connection.getOutgoingDataStream());
            while (true) {
                String[] command = readCommand(in);
                if (command[0].equals("1")) {
                    try {
                        measure(connection, in, command[1].split(","));
                    } catch (IllegalStateException e) {
                        // no request reads any more: the rest of this measurement is dropped
                    }
                }
            }
        } catch (IOException | RuntimeException | InterruptedException e) {
            // connection closed
        }
    }

    private String[] readCommand(DataInputStream in) throws IOException {
        byte[] head = new byte[6];
        in.readFully(head);
        byte[] frame = new byte[BleDataUtil.byte2Int(new byte[]{head[4], head[5]})];
        System.arraycopy(head, 0, frame, 0, 6);
        in.readFully(frame, 6, frame.length - 6);
        String[] command = {String.valueOf(frame[7]), new String(frame, 8, frame.length - 10, StandardCharsets.US_ASCII)};
        commands.add(command[0] + ":" + command[1]);
        return command;
    }

    /**
     * start body: hand, type, measure id
     */
    private void measure(ShadowUsbDeviceConnection connection, DataInputStream in, String[] start) throws IOException, InterruptedException {
        cancelled = false;
        send(connection, 0xF0, "TY-U10,3,12,5,0," + start[2]);
        if (badFrames) {
            connection.writeIncomingData(new byte[]{1, 2, 3});
            byte[] broken = frame(0x10, "2");
            broken[broken.length - 1]++;
            connection.writeIncomingData(broken);
            send(connection, 0x11, "0,0,1,2,3");
        }
        // 充气到250mmHg
        send(connection, 0x10, "0");
        for (int i = 1; i <= 10; i++) {
            send(connection, 0x11, data(i * 100, 0, 25 * i));
        }
        send(connection, 0x10, "1");
        send(connection, 0x10, "2");
        // 测量：压力从250降到50
        for (int i = 0; i < SAMPLES; i++) {
            if (cancelRequested(in)) {
                return;
            }
            int time = (i + 1) * 20;
            send(connection, 0x11, data(time, SAMPLES * 20, 250 - 200 * i / SAMPLES));
            StringBuilder wave = new StringBuilder().append(time);
            for (int channel = 0; channel < 96; channel++) {
                wave.append(',').append(pulse(time, channel));
            }
            send(connection, 0x12, wave.toString());
            if (i % 10 == 9) {
                send(connection, 0x13, time + "," + pulse(time, 0) / 4 + "," + pulse(time, 32) / 4 + "," + pulse(time, 64) / 4);
            }
            if (i == 60) {
                // 一个脉搏周期（800ms）的起止，三个图相同
                send(connection, 0x14, "420,1220,420,1220,420,1220");
            }
            if (sampleDelay > 0) {
                Thread.sleep(sampleDelay);
            }
        }
        send(connection, 0x10, "3");
        for (int i = 1; i <= 5; i++) {
            send(connection, 0x11, data(SAMPLES * 20 + i * 100, SAMPLES * 20, 50 - 10 * i));
        }
        send(connection, 0x10, "4");
    }

    private boolean cancelRequested(DataInputStream in) throws IOException {
        while (in.available() > 0) {
            if (readCommand(in)[0].equals("2")) {
                cancelled = true;
            }
        }
        return cancelled;
    }

    /**
     * 99 fields: time, total time, 95 channels, pressure x100 twice
     */
    private static String data(int time, int totalTime, int pressure) {
        StringBuilder data = new StringBuilder().append(time).append(',').append(totalTime);
        for (int channel = 0; channel < 95; channel++) {
            data.append(',').append(pulse(time, channel));
        }
        return data.append(',').append(pressure * 100).append(',').append(pressure * 100).toString();
    }

    /**
     * Synthetic pulse, 75/min: main wave and dicrotic wave, a gain per channel
     */
    private static int pulse(int time, int channel) {
        double phase = (time % 800) / 800.0;
        double wave = Math.exp(-Math.pow((phase - 0.15) / 0.06, 2)) + 0.4 * Math.exp(-Math.pow((phase - 0.45) / 0.1, 2));
        return (int) (200 + 800 * wave * (1 + (channel % 32) / 32.0));
    }

    private void send(ShadowUsbDeviceConnection connection, int type, String body) {
        connection.writeIncomingData(frame(type, body));
        framesSent++;
    }

    private byte[] frame(int type, String body) {
        return BleDataUtil.getCommandBytes(HEADER, serial++, body.getBytes(StandardCharsets.US_ASCII), (short) type);
    }
}
