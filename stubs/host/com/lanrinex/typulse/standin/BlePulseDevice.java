package com.lanrinex.typulse.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.weldelio.ble.BleController;
import com.weldelio.ble.BleDataUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the BLE pulse device (蓝牙脉诊仪) behind Robolectric's Bluetooth shadows: it is
 * found by a scan (a scan result with its name), and a connect gets a GATT with service FFF0,
 * characteristic FFF1 (notify, the device's frames) and FFF2 (write, the app's commands).
 * <p>
 * It answers the commands BleController writes with frames in BleDataUtil's format, split into
 * 20-byte notifications as a default BLE MTU does: status (1) → status frame with the battery;
 * version (0xF0) → hardware, firmware, data version and channel; start (3, measure id + hand) →
 * status 2, 3 after 5 s, every second a real-time wave frame and a heat-map frame, status 4 at
 * 60 s and 5 at 61 s, the status repeated every second; result (4) → 2 s later the pulse string,
 * character, figure and total-pulse frames; nine-step (5, measure id + step code) → that step's
 * samples; stop/cancel/disconnect (2) → stops. Every value comes from a synthetic pulse of the
 * hand it was sent, and the pulse string carries the measure id. Time runs on the main looper.
 */
public class BlePulseDevice {
    public static final String NAME = "TY-BLE-0001";
    public static final String MAC = "A4:C1:38:00:00:01";
    private static final byte[] HEADER = {(byte) 0xAA, 0x55, (byte) 0xAA, 0x55};
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** battery level (%) sent in every status frame */
    public int battery = 80;
    /** a device that answers nothing */
    public boolean silent;
    /** types of the commands received, in order */
    public final List<Integer> commands = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private int serial;
    private int status = 1;
    private int second;
    private int measureId;
    private int hand;

    public BlePulseDevice() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        app = shadowGatt.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleController.DEV_SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(BleController.DEV_DATA_BUFF_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleController.APP_DATA_BUFF_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        // the app's callback, seen from the device: what it writes arrives here
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    stop();
                }
                app.onConnectionStateChange(g, gattStatus, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int gattStatus) {
                app.onServicesDiscovered(g, gattStatus);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int gattStatus) {
                app.onDescriptorWrite(g, descriptor, gattStatus);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int gattStatus) {
                byte[] command = characteristic.getValue().clone();
                app.onCharacteristicWrite(g, characteristic, gattStatus);
                onCommand(command);
            }
        });
        shadowGatt.notifyConnection(MAC);
    }

    /** one notification of FFF1, as the device sends it */
    public void notifyPacket(byte[] packet) {
        app.onCharacteristicChanged(gatt, notifyCharacteristic, packet);
    }

    private void send(int type, byte[] body) {
        byte[] frame = BleDataUtil.getCommandBytes(HEADER, serial++, body, (short) type);
        for (int i = 0; i < frame.length; i += 20) {
            notifyPacket(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        }
    }

    private void onCommand(byte[] command) {
        if (!BleDataUtil.checkValue(command)) {
            return;
        }
        int type = BleDataUtil.byteToInt(command[7]);
        byte[] body = Arrays.copyOfRange(command, 8, command.length - 2);
        commands.add(type);
        if (silent) {
            return;
        }
        switch (type) {
            case 1: // 状态
                sendStatus();
                break;
            case 2: // 断开、停止、取消测量
                stop();
                break;
            case 3: // 开始测量：测量id + 手
                measureId = BleDataUtil.byte2Int(Arrays.copyOf(body, 4));
                hand = body[4];
                second = 0;
                status = 2;
                sendStatus();
                handler.postDelayed(tick, 1000);
                break;
            case 4: // 取结果
                handler.postDelayed(result, 2000);
                break;
            case 5: // 三部九侯：测量id + 寸关尺、浮中沉
                sendStep(body[4], body[5]);
                break;
            case 0xF0: // 版本
                send(0xF0, ByteBuffer.allocate(12).putInt(7101).putInt(20301).putShort((short) 12).putShort((short) 1).array());
                break;
        }
    }

    private void stop() {
        handler.removeCallbacksAndMessages(null);
        status = 1;
    }

    private void sendStatus() {
        send(1, new byte[]{(byte) status, (byte) battery});
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            second++;
            if (second == 5) {
                status = 3;
            } else if (second == 60) {
                status = 4;
            } else if (second == 61) {
                status = 5;
            } else if (second > 5 && second < 60) {
                sendWave();
                sendHeatMap();
            }
            sendStatus();
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable result = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(tick);
            status = 1;
            sendResult();
        }
    };

    // ---------------- synthetic pulse ----------------

    private int heartRate() {
        return 72 + 3 * hand;
    }

    /** pressure on the wrist (mmHg): up from 0 at 5 s to 150 at 60 s */
    private double pressure() {
        return Math.max(0, 150.0 * (second - 5) / 55);
    }

    /** wave amplitude (mmHg) of cun, guan, chi at a pressure: largest at each one's own pressure */
    private double amplitude(int position, double pressure) {
        double vital = 60 + 20 * position;
        return (new double[]{2.4, 3.2, 2.0}[position] + 0.3 * hand) * Math.exp(-Math.pow((pressure - vital) / 50, 2));
    }

    /** pulse wave 0..1 at time t (s): main wave and dicrotic wave of each beat */
    private double wave(double t) {
        double phase = t * heartRate() / 60.0 % 1.0;
        return Math.exp(-Math.pow((phase - 0.15) / 0.06, 2)) + 0.4 * Math.exp(-Math.pow((phase - 0.45) / 0.08, 2));
    }

    private void sendWave() {
        ByteBuffer body = ByteBuffer.allocate(7).put((byte) heartRate());
        for (int position = 0; position < 3; position++) {
            body.put((byte) Math.min(14, Math.round(amplitude(position, pressure()) * 4))).put((byte) ((position + hand) % 3));
        }
        send(0x12, body.array());
    }

    /** 96 sensors (32 each over cun, guan, chi) ×100, time (ms), force (mmHg) */
    private void sendHeatMap() {
        ByteBuffer body = ByteBuffer.allocate(198);
        for (int i = 0; i < 96; i++) {
            double spread = Math.exp(-Math.pow((i % 32 - 16) / 6.0, 2));
            body.putShort((short) Math.round(amplitude(i / 32, pressure()) * spread * wave(second) * 100));
        }
        body.putInt(second * 1000).putShort((short) Math.round(pressure()));
        send(0x46, body.array());
    }

    private void sendResult() {
        String[] levels = {"沉", "平", "浮"};
        String handName = hand == 0 ? "左手" : "右手";
        JSONObject pulse = new JSONObject();
        JSONObject desc = new JSONObject();
        try {
            desc.put("cun", handName + "寸脉" + levels[Math.round((float) amplitude(0, 60)) % 3]);
            desc.put("guan", handName + "关脉" + levels[Math.round((float) amplitude(1, 80)) % 3]);
            desc.put("chi", handName + "尺脉" + levels[Math.round((float) amplitude(2, 100)) % 3]);
            desc.put("shuchi", heartRate() > 90 ? "数" : "平");
            pulse.put("success", true).put("heart_rate", heartRate()).put("desc", desc.toString()).put("score", 80 + 5 * hand);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        send(0x04, BleDataUtil.MergerArray(BleDataUtil.intToBytes(measureId), pulse.toString().getBytes(StandardCharsets.UTF_8)));

        // 特征：每部 波幅、出现压力、宽度、幅宽比、最佳压力、实（×100），另 2 字节保留
        ByteBuffer character = ByteBuffer.allocate(38);
        for (int position = 0; position < 3; position++) {
            int amp = (int) Math.round(amplitude(position, 60 + 20 * position) * 100);
            character.putShort((short) amp).putShort((short) (20 + 20 * position)).putShort((short) 120)
                    .putShort((short) (amp * 100 / 120)).putShort((short) (60 + 20 * position)).putShort((short) (amp / 2));
        }
        send(0x36, character.array());

        // 数字结果：每部 弦、滑、浮、实（×100），数，心率
        ByteBuffer figure = ByteBuffer.allocate(27);
        for (int position = 0; position < 3; position++) {
            figure.putShort((short) (30 + 10 * position)).putShort((short) (50 - 10 * position))
                    .putShort((short) (70 - 20 * position)).putShort((short) Math.round(amplitude(position, 80) * 20));
        }
        figure.putShort((short) (heartRate() * 100 / 90)).put((byte) heartRate());
        send(0x38, figure.array());

        // 总脉：10 项 等级 + 值
        ByteBuffer total = ByteBuffer.allocate(30);
        for (int i = 0; i < 10; i++) {
            int value = (int) Math.round(amplitude(i % 3, 40 + 10 * i) * 30);
            total.put((byte) (value / 25)).putShort((short) value);
        }
        send(0x3A, total.array());
    }

    /** 一步三部九侯：测量id、步骤、该部在该压力下的 6 个波形点（×100） */
    private void sendStep(int position, int depth) {
        ByteBuffer body = ByteBuffer.allocate(18).putInt(measureId).put((byte) position).put((byte) depth);
        for (int i = 0; i < 6; i++) {
            body.putShort((short) Math.round(amplitude(position - 1, 40 * depth) * wave(i / 6.0) * 100));
        }
        send(0x05, body.array());
    }
}
