/*
 * Base activity for measuring with a USB pulse device. connectDefaultTYDevice reuses or opens a
 * connection held in static fields, so one attached device serves every activity in the process.
 * startMeasure connects, and beginMeasure then opens a CSV, starts a reader thread and sends the
 * start frame. The reader thread finds each frame header, verifies the frame and builds a Runnable
 * with parseFrame; onFrame writes the frame to the CSV and runs the Runnable on the UI thread,
 * where subclass hooks get the data. The loop ends after END_MEASURE, a failed read or a
 * parse-free runtime error, and the 160 s timer, onUsbDetached and onDestroy stop it from outside.
 * uploadCSV then sends the file and reports through OssInterface.
 */
package com.lanrinex.typulse.tyusbsdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.typulse.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.ui.BaseActivity;
import com.opencsv.CSVWriter;
import com.weldelio.ble.BleDataUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 太一脉USB设备基类：连接设备、开始/取消测量、读取设备数据帧并回调给子类、上传CSV
 * <p>
 * USB协议：设备（VID 1234 / PID 5678）第0个接口有一对bulk端点，两个方向都用与蓝牙设备相同的帧（BleDataUtil）：
 * AA 55 AA 55 | 整帧长度(2, 大端) | 序号(1) | 类型(1) | 帧体 | 前面所有字节的16位和(2)。帧体是逗号分隔的ASCII文本。
 * <pre>
 * 手机 → 设备  0x01 开始测量  "手(0左 1右),类型(0 DROP 1 STEP),measure_id"
 *              0x02 取消测量  空
 * 设备 → 手机  0xF0 设备信息  "型号,硬件版本,固件版本,算法版本,通道,measure_id(回传开始命令里的)"
 *              0x10 测量状态  "0..4"（RealTimeMeasureStatus 的 code）
 *              0x11 测量数据  至少99个整数："当前时间ms,总时间ms,...,[97]压力x100,[98]压力x100"
 *              0x12 实时波形  "时间ms,v0..v95"（至少93个值）
 *              0x13 幅值      "时间ms,寸,关,尺"
 *              0x14 周期特征  6个时间ms：三个图各一对起止
 * </pre>
 * 校验不对或内容解析不了的帧丢弃。收到的每一帧作为一行（类型,帧体各字段）写入本次测量的CSV，状态4（测量结束）后关闭。
 */
public abstract class TYUsbDeviceActivity extends BaseActivity {

    /**
     * A device is taken only when both its vendor and product id match these.
     */
    private static final int VENDOR_ID = 1234;
    private static final int PRODUCT_ID = 5678;
    /**
     * Sync bytes at the start of every frame in both directions; the reader discards input until
     * it sees them.
     */
    private static final byte[] HEADER = {(byte) 0xAA, 0x55, (byte) 0xAA, 0x55};
    /**
     * Command types sent to the device; the types below are the ones it sends back, read from
     * frame[7].
     */
    private static final short TYPE_START = 0x01;
    private static final short TYPE_CANCEL = 0x02;
    private static final int TYPE_INFO = 0xF0;
    private static final int TYPE_STATUS = 0x10;
    private static final int TYPE_DATA = 0x11;
    private static final int TYPE_WAVE = 0x12;
    private static final int TYPE_AMPLITUDE = 0x13;
    private static final int TYPE_PERIOD = 0x14;
    /**
     * 160000 ms; if END_MEASURE has not arrived by then, the measurement is cancelled and handled
     * as a detach.
     */
    private static final long MEASURE_TIMEOUT = 160 * 1000;
    /**
     * Broadcast that carries the permission dialog's answer; setPackage on the intent keeps it
     * inside this app.
     */
    private static final String ACTION_USB_PERMISSION = "com.lanrinex.typulse.USB_PERMISSION";
    /**
     * Sent when the device is unplugged; every activity of this type listens for it from onCreate
     * to onDestroy.
     */
    private static final String ACTION_USB_DISCONNECTED = "com.lanrinex.typulse.USB_DEVICE_DISCONNECTED";

    // USB连接属于整个进程：首页连接的设备就是测量页使用的设备
    private static UsbDevice sUsbDevice;
    /**
     * Non-null exactly while sUsbDevice is set; the reuse check in connectDefaultTYDevice reads
     * both.
     */
    private static UsbDeviceConnection sConnection;
    private static UsbEndpoint sEndpointIn;
    private static UsbEndpoint sEndpointOut;
    /**
     * Sequence number for outgoing frames, shared by all activities and not reset, so numbering
     * continues across measurements.
     */
    private static int sSerial;

    /**
     * Set by startMeasure; the enum ordinal is what the start command sends.
     */
    private HandType mHandType;
    private MeasureType mMeasureType;
    /**
     * Written by the reader thread in parseFrame and read by its loop and by onFrame; volatile so
     * the loop sees the latest status.
     */
    private volatile RealTimeMeasureStatus mStatus;
    /**
     * Kept so stopReading can close it when the measurement is stopped from the main thread.
     */
    private UsbRequest mRequest;
    /**
     * The latest measurement's file; uploadCSV sends this one.
     */
    private File mCsvFile;
    private CSVWriter mCsvWriter;
    private CountTimer mCountTimer;

    private final BroadcastReceiver mDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUsbDetached();
        }
    };

    /**
     * CSV上传回调
     */
    public interface OssInterface {
        void onStartUpload();

        void onSuccessUpload(String url);

        void onFailedUpload();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UsbDeviceReceiver 转发的拔出广播
        registerAppReceiver(mDetachReceiver, ACTION_USB_DISCONNECTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and this activity's request; the process-wide connection stays open for
        // other activities.
        unregisterReceiver(mDetachReceiver);
        stopReading();
    }

    /**
     * 连接默认的太一脉USB设备，没有权限时先向用户申请
     */
    protected void connectDefaultTYDevice(TYDeviceConnectCallback callback) {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (sConnection != null) {
            // 已连接的设备还插着就直接用，否则（没有页面收到拔出广播时）丢掉旧连接
            if (usbManager.getDeviceList().containsKey(sUsbDevice.getDeviceName())) {
                // Reports the device already open; permission and interface setup are not
                // repeated.
                callback.deviceConnectedSuccessCallback(sUsbDevice.getProductName());
                return;
            }
            closeConnection();
        }
        // Takes the first matching device in the map's iteration order and stops there.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() != VENDOR_ID || device.getProductId() != PRODUCT_ID) {
                continue;
            }
            if (usbManager.hasPermission(device)) {
                openDevice(usbManager, device, callback);
                return;
            }
            // One-shot receiver: it unregisters itself on the first result, then opens the device
            // or reports USB_AUTH_REJECTED.
            registerAppReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    unregisterReceiver(this);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        openDevice(usbManager, device, callback);
                    } else {
                        callback.deviceConnectedFailureCallback(TYError.USB_AUTH_REJECTED);
                    }
                }
            }, ACTION_USB_PERMISSION);
            // 系统要往PendingIntent里填结果，所以是MUTABLE
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName());
            usbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
            // Returns without waiting; the callback is called later from the receiver.
            return;
        }
        // Reached only when no attached device has both ids.
        callback.deviceConnectedFailureCallback(TYError.NONE_USB_DEVICES);
    }

    private void openDevice(UsbManager usbManager, UsbDevice device, TYDeviceConnectCallback callback) {
        UsbInterface usbInterface = device.getInterface(0);
        UsbDeviceConnection connection = usbManager.openDevice(device);
        // force true detaches any kernel driver bound to the interface so that this app can use
        // it.
        connection.claimInterface(usbInterface, true);
        // Endpoints are sorted by direction; a further endpoint in the same direction would
        // replace the one found earlier.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                sEndpointIn = endpoint;
            } else {
                sEndpointOut = endpoint;
            }
        }
        // Stored before reporting success, so the callback can start measuring at once.
        sUsbDevice = device;
        sConnection = connection;
        callback.deviceConnectedSuccessCallback(device.getProductName());
    }

    /**
     * 开始测量：用进程已连接的设备（应用直接打开测量页时先连接），打开CSV、开始读设备数据、发送开始命令
     */
    protected void startMeasure(HandType handType, MeasureType measureType) {
        // Stored before connecting because beginMeasure and the start command read them.
        mHandType = handType;
        mMeasureType = measureType;
        connectDefaultTYDevice(new TYDeviceConnectCallback() {
            @Override
            public void deviceConnectedSuccessCallback(String device) {
                beginMeasure();
            }

            @Override
            public void deviceConnectedFailureCallback(TYError error) {
                // 没有设备或用户拒绝：同设备断开，由页面提示
                onUsbDetached();
            }
        });
    }

    private void beginMeasure() {
        // 应用可以不经过首页直接打开测量页：测量时取会话，测完保存记录和查询结果用
        HttpUtil.getInstance().getRequestQueue(this).check(new HttpImpl<String>() {
            @Override
            public void showError(String err) {
                LogUtils.d("会话获取失败 " + err);
            }

            @Override
            public void showResponse(String response) {
                // The session string replaces the shared authorization value for later requests; a
                // failure is only logged and measuring continues.
                HttpUtil.AuthorizationValue = response;
            }
        });
        // Clears device info from a previous measurement before the new info frame arrives.
        USBDataTemp.getInstance().clear();
        String date = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA).format(new Date());
        // Twelve timestamp digits, then the product name, then _L or _R for the hand.
        mCsvFile = new File(getExternalFilesDir(null), date + "_" + sUsbDevice.getProductName()
                + (mHandType == HandType.LEFT_HAND ? "_L.csv" : "_R.csv"));
        // If the file cannot be opened, the measurement still runs; onFrame and closeCsv skip a
        // null writer.
        try {
            mCsvWriter = new CSVWriter(new FileWriter(mCsvFile));
        } catch (IOException e) {
            LogUtils.d("CSV文件创建失败 " + e);
        }
        mRequest = new UsbRequest();
        // Bound to the IN endpoint before the reader starts, and the reader starts before the
        // start command so the first answers are read.
        mRequest.initialize(sConnection, sEndpointIn);
        new Thread(this::readFrames, "TYUsbReader").start();
        sendMeasureStartCommand();
    }

    /**
     * 发送开始测量命令，measure_id 取自页面的 "measureId"，没有时新生成一个
     */
    public void sendMeasureStartCommand() {
        String measureId = getIntent().getStringExtra("measureId");
        if (measureId == null) {
            measureId = UUID.randomUUID().toString();
            // Written back to the intent, so a repeated start in this activity reuses the id; the
            // device echoes it in the info frame.
            getIntent().putExtra("measureId", measureId);
        }
        // Hand ordinal 0, type ordinal 1 and id abc give the body "0,1,abc".
        send(TYPE_START, mHandType.ordinal() + "," + mMeasureType.ordinal() + "," + measureId);
        // 设备长时间没有测完，按断开处理
        mCountTimer = new CountTimer(MEASURE_TIMEOUT, MEASURE_TIMEOUT, new CallbackInterface() {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The cancel frame goes out before the connection is closed, because send does
                // nothing once it is gone.
                sendCancelMeasureCommand();
                onUsbDetached();
            }
        });
        mCountTimer.start();
    }

    /**
     * 发送取消测量命令
     */
    protected void sendCancelMeasureCommand() {
        send(TYPE_CANCEL, "");
    }

    private void send(short type, String body) {
        // 设备已拔出时没有可发送的连接
        if (sConnection == null) {
            return;
        }
        // The body is sent as US-ASCII bytes; sSerial++ gives this frame the current number and
        // advances the shared counter.
        byte[] frame = BleDataUtil.getCommandBytes(HEADER, sSerial++, body.getBytes(StandardCharsets.US_ASCII), type);
        // Blocking bulk write to the OUT endpoint with a 1000 ms timeout, on the caller's thread.
        sConnection.bulkTransfer(sEndpointOut, frame, frame.length, 1000);
    }

    /**
     * 后台线程：逐帧读取设备数据，测量结束、连接关闭或出错时退出
     */
    private void readFrames() {
        // Local copy, so this thread keeps the request it started with even if beginMeasure later
        // replaces mRequest.
        UsbRequest request = mRequest;
        try {
            while (mStatus != RealTimeMeasureStatus.END_MEASURE) {
                // Reads the four header bytes and the two length bytes together.
                byte[] frame = read(request, 6);
                // 找帧头：不对就丢掉一个字节再读一个
                while (frame != null && !Arrays.equals(Arrays.copyOf(frame, 4), HEADER)) {
                    byte[] next = read(request, 1);
                    // Slides the six-byte window by one by dropping the first byte and appending
                    // the new one, so each stray byte before the header costs one extra read.
                    frame = next == null ? null : BleDataUtil.MergerArray(Arrays.copyOfRange(frame, 1, 6), next);
                }
                if (frame == null) {
                    break;
                }
                // 长度不对的帧校验不过，丢弃后重新找帧头
                int length = BleDataUtil.byte2Int(Arrays.copyOfRange(frame, 4, 6));
                // length counts the whole frame, so length - 6 bytes follow the header and length
                // fields; length 17 reads 11 more. Below 10 no body is read and the checksum test
                // rejects the frame.
                byte[] rest = length < 10 ? new byte[0] : read(request, length - 6);
                if (rest == null) {
                    break;
                }
                frame = BleDataUtil.MergerArray(frame, rest);
                if (BleDataUtil.checkValue(frame)) {
                    // frame[7] is the type after 4 header, 2 length and 1 serial bytes. The body
                    // starts at index 8 and runs for length - 10 bytes, e.g. 7 when length is 17,
                    // leaving the last 2 bytes for the checksum.
                    onFrame(frame[7] & 0xFF, new String(frame, 8, length - 10, StandardCharsets.US_ASCII).split(","));
                } else {
                    LogUtils.d("校验错误，丢弃 " + Arrays.toString(frame));
                }
            }
        } catch (RuntimeException e) {
            // A runtime exception ends the loop the same way as a null read.
            LogUtils.d("USB读取结束 " + e);
        }
        // Runs however the loop ended, releasing the request and the CSV.
        request.close();
        closeCsv();
    }

    /**
     * 读满 length 个字节，连接已关闭时为 null
     */
    private byte[] read(UsbRequest request, int length) {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        // requestWait returns whichever request completed on the connection; a failed queue, or
        // any other request, counts as closed.
        if (!request.queue(buffer) || sConnection.requestWait() != request) {
            return null;
        }
        return buffer.array();
    }

    private void onFrame(int type, String[] fields) {
        Runnable hook;
        // Parsing comes first, so a frame that fails is neither written to the CSV nor passed to
        // subclasses.
        try {
            hook = parseFrame(type, fields);
        } catch (RuntimeException e) {
            LogUtils.d("无法解析的帧 " + type + " " + Arrays.toString(fields));
            return;
        }
        // The row is the type in decimal followed by the body fields: type 0x13 with body
        // 1200,5,6,7 gives 19,1200,5,6,7.
        String[] row = new String[fields.length + 1];
        row[0] = String.valueOf(type);
        System.arraycopy(fields, 0, row, 1, fields.length);
        if (mCsvWriter != null) {
            mCsvWriter.writeNext(row);
        }
        // 测量结束：CSV写完再回调 onMeasureFinished（上传）
        if (mStatus == RealTimeMeasureStatus.END_MEASURE) {
            // parseFrame has already set mStatus for this frame, so the END_MEASURE row is the
            // last one written before the file closes and the hook is posted.
            closeCsv();
        }
        if (hook != null) {
            // Posted to the UI thread; the reader carries on without waiting.
            runOnUiThread(hook);
        }
    }

    private void closeCsv() {
        // Nulled after closing, so the call from the end of readFrames does nothing when onFrame
        // has already closed the file.
        if (mCsvWriter != null) {
            try {
                mCsvWriter.close();
            } catch (IOException e) {
                LogUtils.d("CSV关闭失败 " + e);
            }
            mCsvWriter = null;
        }
    }

    /**
     * 把一帧解析成要在主线程执行的回调；内容不对时抛出异常
     */
    private Runnable parseFrame(int type, String[] fields) {
        switch (type) {
            case TYPE_INFO:
                // Fields 1 to 4 become the versions, field 0 is the model and field 5 the echoed
                // measure id; fewer than six fields throw and the frame is dropped.
                TYDeviceSoftware software = new TYDeviceSoftware(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]),
                        Short.parseShort(fields[3]), Short.parseShort(fields[4]));
                USBDataTemp temp = USBDataTemp.getInstance();
                temp.device_model = fields[0];
                temp.hardware_version = String.valueOf(software.yjversion);
                temp.firmware_version = String.valueOf(software.gjversion);
                temp.alg_version = String.valueOf(software.sjversion);
                temp.measure_id = fields[5];
                LanrinexManager.getInstance().setHardware_version(temp.hardware_version);
                LanrinexManager.getInstance().setFirmware_version(temp.firmware_version);
                LanrinexManager.getInstance().setAlg_version(temp.alg_version);
                // Info frames only fill shared state; nothing runs on the UI thread.
                return null;
            case TYPE_STATUS:
                // An index into the enum's declared order; a code outside its range throws and the
                // frame is dropped.
                RealTimeMeasureStatus status = RealTimeMeasureStatus.values()[Integer.parseInt(fields[0])];
                // Set on the reader thread before the hook runs, so the loop and onFrame see the
                // new status at once.
                mStatus = status;
                return () -> {
                    onMeasureStatusChanged(status);
                    if (status == RealTimeMeasureStatus.END_MEASURE) {
                        mCountTimer.cancel();
                        onMeasureFinished();
                    }
                };
            case TYPE_DATA:
                long currentTime = Long.parseLong(fields[0]);
                long totalTime = Long.parseLong(fields[1]);
                // 页面把 [97]、[98] 当整数读，少于99个字段或不是整数的帧丢弃
                Integer.parseInt(fields[97]);
                Integer.parseInt(fields[98]);
                // Data goes by the last status: onMeasureDataReceived during START_MEASURE,
                // otherwise onMeasureInOtherStatus.
                if (mStatus == RealTimeMeasureStatus.START_MEASURE) {
                    return () -> onMeasureDataReceived(currentTime, totalTime, fields);
                }
                return () -> onMeasureInOtherStatus(fields);
            case TYPE_WAVE:
                List<Float> wave = new ArrayList<>();
                // Starts at index 1 because field 0 is the time.
                for (int i = 1; i < fields.length; i++) {
                    wave.add(Float.parseFloat(fields[i]));
                }
                // 波形图按固定下标读到第92个值，时间要能转成整数
                if (wave.size() < 93) {
                    // A frame with a time and 92 values gives size 92 and is dropped.
                    throw new IllegalArgumentException("wave " + wave.size());
                }
                Integer.parseInt(fields[0]);
                RealTimeDataItem item = new RealTimeDataItem(fields[0], wave);
                return () -> onReceiveRealTimeData(item);
            case TYPE_AMPLITUDE:
                // Parses the first four fields; extra fields are ignored and fewer throw. The
                // period case does the same with six.
                List<Integer> amplitude = toIntegers(fields, 4);
                return () -> onReceiveAmplitudeData(amplitude);
            case TYPE_PERIOD:
                List<Integer> period = toIntegers(fields, 6);
                return () -> onReceivePeriodicFeatureData(period);
            default:
                // Unknown types throw like bad content, so onFrame drops them.
                throw new IllegalArgumentException("unknown type");
        }
    }

    /**
     * Parses exactly count leading fields; extra fields are ignored and fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    private static List<Integer> toIntegers(String[] fields, int count) {
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            values.add(Integer.parseInt(fields[i]));
        }
        return values;
    }

    /**
     * Leaves the connection open; onUsbDetached adds the close.
     */
    private void stopReading() {
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
        if (mRequest != null) {
            mRequest.close();
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, String action) {
        // From Android 13 on, a receiver must state whether other apps may reach it, and both
        // actions here are app-internal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /**
     * 上传本次测量的CSV到 mai3/Csv/uid/文件名，结果在主线程回调
     */
    protected void uploadCSV(String uid, OssInterface ossInterface) {
        // mCsvFile is set by beginMeasure, so this follows a started measurement.
        CsvUploadItem item = new CsvUploadItem(uid, ossInterface, mCsvFile.getPath(), mCsvFile.getName());
        item.ossInterface.onStartUpload();
        try {
            OssFileUtil.getInstance().upload(getApplicationContext(), "mai3/Csv/" + item.uid + "/" + item.fileName, item.csvPath, null,
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            // Joins the endpoint, bucket and object key with slashes.
                            runOnUiThread(() -> item.ossInterface.onSuccessUpload(
                                    OssFileUtil.endPoint + "/" + request.getBucketName() + "/" + request.getObjectKey()));
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            runOnUiThread(() -> item.ossInterface.onFailedUpload());
                        }
                    });
        } catch (ClientException | ServiceException e) {
            // An exception thrown while starting the upload is reported on the calling thread
            // rather than posted.
            item.ossInterface.onFailedUpload();
        }
    }

    // ---------------- 子类按需重写的回调（主线程） ----------------

    protected void onMeasureStatusChanged(RealTimeMeasureStatus status) {
    }

    protected void onMeasureDataReceived(long currentTime, long totalTime, String[] measureData) {
    }

    protected void onMeasureInOtherStatus(String[] measureData) {
    }

    protected void onReceiveRealTimeData(RealTimeDataItem realtimeData) {
    }

    protected void onReceiveAmplitudeData(List<Integer> amplitudes) {
    }

    protected void onReceivePeriodicFeatureData(List<Integer> periodTimes) {
    }

    protected void onMeasureFinished() {
    }

    /**
     * 设备拔出：停止读取并释放进程的USB连接，子类在此提示用户
     */
    protected void onUsbDetached() {
        // Also reached on timeout and on a failed connect. The process connection is released only
        // through this base method, so an override keeps it by calling super.
        stopReading();
        closeConnection();
    }

    /**
     * Clears the connection and the device together, which the reuse check in
     * connectDefaultTYDevice relies on; the endpoints and sSerial are kept.
     */
    private static void closeConnection() {
        if (sConnection != null) {
            sConnection.close();
            sConnection = null;
            sUsbDevice = null;
        }
    }
}
