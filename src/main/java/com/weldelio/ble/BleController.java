/*
 * Drives a pulse-measuring device over Bluetooth LE as a process-wide singleton: it builds command
 * frames and writes them to one characteristic, and subscribes to another whose notifications are
 * reassembled into frames and routed by their type byte. A measurement runs as startMeasure, then
 * status frames until the device reports status 5, which triggers getResult. The result frames
 * fill pulsebean, pulseFigure, pulseCharacter and totalPulse, and the total-pulse frame ends the
 * run, either by reporting to the listener or, when heat-map rows were collected, by first writing
 * them to a CSV file. The nine-step position and depth sequence is driven separately by
 * getSanBuJiuHou and its replies. Measurement state lives in fields shared by all these methods,
 * so clearData and recycle reset it between runs and between devices.
 */
package com.weldelio.ble;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.RequiresPermission;

import com.weldelio.bean.SanBuJiuHou;
import com.opencsv.CSVWriter;
import com.lanrinex.typulse.pulse.fastble.BleManager;
import com.lanrinex.typulse.pulse.fastble.callback.BleNotifyCallback;
import com.lanrinex.typulse.pulse.fastble.callback.BleWriteCallback;
import com.lanrinex.typulse.pulse.fastble.data.BleDevice;
import com.lanrinex.typulse.pulse.fastble.exception.BleException;
import com.lanrinex.typulse.pulse.fastble.scan.BleScanRuleConfig;
import com.lanrinex.typulse.pulse.fastble.utils.HexUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.typulse.tyusbsdk.pulse.bean.TotalPulse;
import com.lanrinex.typulse.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.typulse.tyusbsdk.pulse.util.ToastUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BleController {
    /**
     * Only setConnected changes this flag; no method in this class sets it from Bluetooth events.
     */
    private boolean isConnected = false;

    /**
     * Name of the last CSV file that saveCsv wrote, without its directory; it stays null until a
     * heat-map run has been saved.
     */
    private String fileName;
    public String getFileName(){
        return fileName;
    }
    public void setConnected(boolean connected){
        isConnected = connected;
    }
    public boolean isConnected(){
       return isConnected;
    }
    /**
     * -1 stands for no device type; recycle puts it back to -1, and otherwise only the setter
     * changes it.
     */
    private int connectedDeviceType = -1;
    private Application mApplication;
    private static final String TAG = "qxj BleController";
    // 左手为0，右手为1
    public static final int HAND_LEFT = 0;
    public static final int HAND_RIGHT = 1;
    public static final String HELLO = "1";
    public static final String CANCEL = "a";
    public static final String RESTART = "3";

    public int getConnectedDeviceType() {
        return connectedDeviceType;
    }

    public void setConnectedDeviceType(int connectedDeviceType) {
        this.connectedDeviceType = connectedDeviceType;
    }

    /**
     * Filled from the second status-payload byte in parseDeviceStatus; as a signed Java byte it
     * ranges from -128 to 127. onPowerChange assigns it again.
     */
    private int battery;

    public int getBattery() {
        return battery;
    }

    public int getYjversion() {
        return yjversion;
    }

    /**
     * Hardware version from parseVersion; parseDeviceStatus skips low-battery reminders while it
     * is between 7022 and 7024, and recycle resets it to 0.
     */
    private int yjversion;
    private int sjversion;
    private int gjversion;

    public int getSjversion() {
        return sjversion;
    }

    public int getGjversion() {
        return gjversion;
    }

    public int getChannel() {
        return channel;
    }

    /**
     * Updated only by version frames exactly 22 bytes long; other version frames leave the
     * previous value in place.
     */
    private int channel;

    public static final String FIRMWARE_PATH = Environment.getExternalStorageDirectory() + File.separator + "ble_bin";
    private BleDevice bleDevice;
    /**
     * Both characteristics sit under this service: notifications arrive on DEV_DATA_BUFF_UUID
     * (initBle) and commands are written to APP_DATA_BUFF_UUID (write).
     */
    public static final String DEV_SERVICE_UUID = "0000FFF0-0000-1000-8000-00805F9B34FB";
    public static final String DEV_DATA_BUFF_UUID = "0000FFF1-0000-1000-8000-00805F9B34FB";
    public static final String APP_DATA_BUFF_UUID = "0000FFF2-0000-1000-8000-00805F9B34FB";

    /**
     * Start-of-frame marker: getCommandBytes puts it in front of outgoing commands, and parseData
     * searches incoming bytes for it to split frames.
     */
    private byte[] byteHeader = {(byte) 0xAA, 0x55, (byte) 0xAA, 0x55};
    /**
     * Sequence value passed into every command frame; it advances by one only in the write-success
     * callback, so a failed write leaves it unchanged.
     */
    private Integer writeSerial = 1;
    /**
     * Bytes of an incomplete frame carried from one notification to the next; null when nothing is
     * pending.
     */
    private byte[] pendingData;
    private int type, status;

    /**
     * Command codes passed to getCommandBytes. As onDataReceived shows, some replies come back
     * with the same type value: 1 goes to parseDeviceStatus, 5 to onSanBuJiuHouGet and 240 (0xF0)
     * to parseVersion.
     */
    private short commandStatus = 1;
    private short commandControl = 2;
    private short commandStart = 3;
    private short commandResult = 4;
    private short commandSanBuJiuHou = 5;
    private short command_6 = 6;
    private short commandVersion = 240;
    private short command_8 = 241;
    private short command_9 = 250;

    /**
     * -1 means no id has been set; startMeasure refuses to run until setMeasureId stores another
     * value, while getResult and getSanBuJiuHou send whatever value is stored.
     */
    private int measureId = -1;
    private int hand = HAND_LEFT; // 0表示左手，1表示右手
    /**
     * Collects one entry per step reply; onSanBuJiuHouGet reports the list and empties it once it
     * holds nine.
     */
    private ArrayList<SanBuJiuHou> sanBuJiuHous = new ArrayList<>(9);

    public int getHand() {
        return hand;
    }

    /**
     * 设置测量id
     *
     * @param measureId
     */
    public void setMeasureId(int measureId) {
        this.measureId = measureId;
    }

    /**
     * 设置测量手，即左手或右手
     *
     * @param hand
     */
    public void setHand(int hand) {
        this.hand = hand;
    }

    /**
     * Nine two-byte step codes filled in the constructor; commandPos is the index of the step to
     * request next, from 0 to 8.
     */
    private List<byte[]> sanBuJiuHouCommand = new ArrayList<byte[]>(9);
    private int commandPos = 0;

    /**
     * Last status handled by parseDeviceStatus; comparing against it makes each status act once
     * even when the device repeats it, so status 5 issues getResult only a single time per run.
     */
    private int currentMeasureStatus;

    /**
     * Subscribes to notifications from the current bleDevice. Each notification is passed raw to
     * mOnDataGetInterface first, then joined with pendingData until whole frames can be
     * dispatched.
     */
    private void initBle() {
        BleManager.getInstance().notify(
                bleDevice,
                DEV_SERVICE_UUID,
                DEV_DATA_BUFF_UUID,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        LogUtil.w(TAG, "DEV_DATA_BUFF_UUID onNotifySuccess()");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        LogUtil.w(TAG, "DEV_DATA_BUFF_UUID:" + exception.toString());
                    }

                    @Override
                    @RequiresPermission("android.permission.BLUETOOTH_CONNECT")
                    public void onCharacteristicChanged(byte[] data) {
                        LogUtil.e(TAG, "onCharacteristicChanged: " + HexUtil.formatHexString(data));
                        // Null notifications are ignored entirely, including by
                        // mOnDataGetInterface.
                        if (data != null) {
                            if (mOnDataGetInterface != null) {
                                mOnDataGetInterface.onDataGet(data);
                            }

                            // With nothing pending, a notification that checkValue accepts is one
                            // complete frame and is dispatched directly; otherwise it goes through
                            // parseData, which keeps whatever it cannot use.
                            if (pendingData == null) {
                                pendingData = data;
                                if (BleDataUtil.checkValue(pendingData)) {
                                    onDataReceived(pendingData);
                                    pendingData = null;
                                } else {
                                    parseData(pendingData);
                                }
                            } else {
                                // A continuation is appended to the pending bytes and the whole
                                // buffer is searched again, so a frame split over two
                                // notifications is dispatched once its last piece arrives.
                                pendingData = BleDataUtil.MergerArray(pendingData, data);
                                parseData(pendingData);
                            }

                        }
                    }
                }
        );
    }

    /**
     * 截取蓝牙数据
     *
     * @param data
     */
    @RequiresPermission("android.permission.BLUETOOTH_CONNECT")
    private void parseData(byte[] data) {
        // Every occurrence of the 4-byte header starts a candidate frame, which runs up to the
        // next header or to the end of the buffer. Frames that pass checkValue are dispatched in
        // order. With no header in the buffer at all, pendingData is left as it was.
        List<Integer> headerOffsets = BleDataUtil.getIndexListOf(data, byteHeader);

        if (headerOffsets.size() > 0) {
            // remainderStart marks where unconsumed bytes start. It stays 0 when no segment is
            // valid, so the whole buffer is kept for the next packet. It becomes -1 when the last
            // segment was valid and nothing is left over. Example: headers at 0 and 20, with only
            // the first segment valid, keeps bytes 20..end.
            int remainderStart = 0;
            for (int i = 0; i < headerOffsets.size(); i++) {
                byte[] bytes;
                if (i != headerOffsets.size() - 1) {
                    bytes = BleDataUtil.SubArray(data, headerOffsets.get(i), headerOffsets.get(i + 1) - headerOffsets.get(i));
                } else {
                    // The last segment runs to the end of the buffer: a header at 20 in a 35-byte
                    // buffer yields 15 bytes.
                    bytes = BleDataUtil.SubArray(data, headerOffsets.get(i), data.length - headerOffsets.get(i));
                }
                LogUtil.w(TAG, HexUtil.formatHexString(bytes));
                boolean isFrame = BleDataUtil.checkValue(bytes);
                LogUtil.w(TAG, "DataUtil.checkValue(bytes):" + isFrame + ",bytes.length:" + bytes.length);
                if (isFrame) {
                    onDataReceived(bytes);

                    if (i == headerOffsets.size() - 1) {
                        remainderStart = -1;
                    } else {
                        remainderStart = headerOffsets.get(i + 1);
                    }
                }
            }
            if (remainderStart != -1) {
                pendingData = BleDataUtil.SubArray(data, remainderStart, data.length - remainderStart);
            } else {
                pendingData = null;
            }
        }
    }

    /**
     * True from startMeasure until the device reports status 5 or the run is stopped, cancelled,
     * disconnected or cleared; while it is true, parseDeviceStatus skips low-battery reminders.
     */
    private boolean isMeasuring;
    /**
     * Limit in milliseconds for a whole measurement, handed to TimeOutHelper by startMeasure.
     */
    private int maxTimeOut = 160000; // 160s
    private TimeOutHelper mTimeOutHelper = new TimeOutHelper();

    public boolean isMeasuring() {
        return isMeasuring;
    }

    /**
     * Timer callbacks: a timeout is posted through mHandler before it reaches the listener, while
     * progress steps are forwarded directly, on whatever thread TimeOutHelper calls from.
     */
    private TimeOutHelper.ITimeOut timeoutListener = new TimeOutHelper.ITimeOut() {
        @Override
        public void onTimeOut() {
            LogUtil.e(TAG, "------ time out ------");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIMeasureListener != null) {
                        mIMeasureListener.onTimeOut();
                    }
                }
            });
        }

        @Override
        public void step(int step) {
            if (mIMeasureListener != null) {
                mIMeasureListener.onProgress(step);
            }
        }
    };

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        LogUtil.w(TAG, "setuuid:" + uuid);
        this.uuid = uuid;
    }

    /**
     * Creates the single instance lazily under a class lock, checking again inside the lock so
     * that two threads racing on the first call still create only one object.
     */
    public static BleController getInstance() {
        if (instance == null) {
            synchronized (BleController.class) {
                if (instance == null) {
                    instance = new BleController();
                }
            }
        }
        return instance;
    }

    private static BleController instance;
    /**
     * Low-battery warning flags, one per threshold; onPowerChange sets and clears them, and
     * disconnect and recycle clear all three.
     */
    private boolean notify30 = false, notify20 = false, notify10 = false;
    /**
     * Set by parseVersion when a device interface is present; parseDeviceStatus checks battery
     * levels only after that has happened.
     */
    private boolean isVersionGet = false;

    /**
     * Example: the outer loop is the position and the inner one the depth, so commandPos 4 gives
     * {2, 2} and commandPos 8 gives {3, 3}.
     */
    private BleController() {
        // 三部九侯：寸、关、尺（1~3）各取浮、中、沉（1~3），依次为九步的指令
        for (byte position = 1; position <= 3; position++)
            for (byte depth = 1; depth <= 3; depth++) sanBuJiuHouCommand.add(new byte[]{position, depth});
    }

    /**
     * Must run before saveCsv, because it sets PATH_ROOT from the app's external cache directory.
     * It also sets BleManager to 3 reconnect attempts 5000 ms apart and a 5000 ms operation
     * timeout.
     */
    public void init(Application app) {
        mApplication = app;
        PATH_ROOT = mApplication.getExternalCacheDir().getPath();
        // 初始化蓝牙工具类
        BleManager.getInstance().init(app);
        BleManager.getInstance().enableLog(true)
                .setReConnectCount(3, 5000)
                .setOperateTimeout(5000);

    }

    /**
     * 是否开启log
     *
     * @param enable true 开启
     * @return
     */
    public BleController enableLog(boolean enable) {
        BleManager.getInstance().enableLog(enable);
        return this;
    }

    /**
     * 重连次数及间隔
     *
     * @param reConnectCount    重连次数，10次为最大
     * @param reConnectInterval 重连间隔
     * @return
     */
    public BleController setReConnectCount(int reConnectCount, long reConnectInterval) {
        // Counts above 10 are clamped to 10 and negative intervals to 0; lower counts and larger
        // intervals pass through unchanged.
        if (reConnectCount > 10) {
            reConnectCount = 10;
        }
        if (reConnectInterval < 0L) {
            reConnectInterval = 0L;
        }
        BleManager.getInstance().setReConnectCount(reConnectCount, reConnectInterval);
        return this;
    }

    /**
     * 设置操作超时时间
     *
     * @param operatorTimeout 操作超时时长
     * @return
     */
    public BleController setOperateTimeout(int operatorTimeout) {
        BleManager.getInstance().setOperateTimeout(operatorTimeout);
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        BleManager.getInstance().initScanRule(config);
    }

    public void cancelScan() {
        BleManager.getInstance().cancelScan();
    }

    public boolean isHasDevice() {
        return bleDevice != null;
    }

    private IDeviceInterface mIDeviceInterface;
    private IMeasureListener mIMeasureListener;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that first called
     * getInstance.
     */
    private Handler mHandler = new Handler();

    public void setIBLEInterface(IDeviceInterface anInterface) {
        mIDeviceInterface = anInterface;
    }

    public void setIMeasureListener(IMeasureListener iMeasureListener) {
        mIMeasureListener = iMeasureListener;
    }

    @RequiresPermission("android.permission.BLUETOOTH_CONNECT")
    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
        initBle();
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    private OnDataGetInterface mOnDataGetInterface;

    public void setOnDataGetInterface(OnDataGetInterface onDataGetInterface) {
        mOnDataGetInterface = onDataGetInterface;
    }

    /**
     * The reply has type 1 and is handled by parseDeviceStatus.
     */
    public void getStatus() {
        Log.w(TAG, "getStatus()");
        write(BleDataUtil.getCommandBytes(byteHeader, writeSerial, null, commandStatus));
    }

    /**
     * The 0xF0 reply is handled by parseVersion, and it is what enables low-battery reminders.
     */
    public void getVersion() {
        write(BleDataUtil.getCommandBytes(byteHeader, writeSerial, null, commandVersion));
    }

    /**
     * With a measure id set, starts a run: it empties the heat-map rows, starts the 160 s timer,
     * sends the start command with the id and the hand, and tells the listener. With no id set, it
     * only shows a toast and returns.
     */
    public void startMeasure() {
        if (measureId == -1) {
            ToastUtil.show(mApplication, "请输入测量id");
            return;
        }

        if(csvData == null) {
            csvData = new ArrayList<>();
        }
        if(!csvData.isEmpty()){
            csvData.clear();
        }

        // The timer starts before the write, and write failures are only logged, so a start
        // command that never arrives still ends in a timeout.
        mTimeOutHelper.startTimer(timeoutListener, maxTimeOut);
        byte[] bytesId = BleDataUtil.intToBytes(measureId);
        byte[] bytesHand;
        // Any hand value other than HAND_LEFT is sent as HAND_RIGHT.
        if (hand == HAND_LEFT) { // 左手
            bytesHand = new byte[]{HAND_LEFT};
        } else { // 右手
            bytesHand = new byte[]{HAND_RIGHT};
        }
        LogUtil.w(TAG, HexUtil.formatHexString(bytesHand));
        // The start payload is the id bytes from intToBytes followed by one hand byte.
        byte[] bytesStart = BleDataUtil.MergerArray(bytesId, bytesHand);
        write(BleDataUtil.getCommandBytes(byteHeader, writeSerial, bytesStart, commandStart));
        isMeasuring = true;
        LogUtil.w(TAG, "写入开始测量数据:");
        if (mIMeasureListener != null) {
            mIMeasureListener.onStartMeasure();
        }
    }

    /**
     * Asks for the result of the stored measureId. parseDeviceStatus calls this when the device
     * reports status 5, and onDataReceived routes the frames that follow by their type.
     */
    public void getResult() {
        byte[] bytesId = BleDataUtil.intToBytes(measureId);
        LogUtil.w(TAG, "measureId:" + HexUtil.formatHexString(bytesId));
        write(BleDataUtil.getCommandBytes(byteHeader, writeSerial, bytesId, commandResult));
        LogUtil.w(TAG, "写入获取结果数据:");
    }

    /**
     * Requests the step chosen by commandPos for the stored measureId. The reply goes to
     * onSanBuJiuHouGet, which calls this again for each following step, so a caller starts the
     * sequence once with commandPos at 0.
     */
    public void getSanBuJiuHou() {
        LogUtil.w(TAG, "三部九侯");
        byte[] bytesId = BleDataUtil.intToBytes(measureId);
        LogUtil.w(TAG, "measureId:" + HexUtil.formatHexString(bytesId));
        LogUtil.w(TAG, "measureId:" + BleDataUtil.byte2Int(bytesId));
        byte[] byteStep = sanBuJiuHouCommand.get(commandPos);
        byte[] bytesRequest = BleDataUtil.MergerArray(bytesId, byteStep);
        write(BleDataUtil.getCommandBytes(byteHeader, writeSerial, bytesRequest, commandSanBuJiuHou));
    }

    /**
     * Sends control code 1 and clears the low-battery flags so reminders can fire again on the
     * next connection; measurement data and the timer are left as they are.
     */
    public void disconnect() {
        notify30 = false;
        notify20 = false;
        notify10 = false;
        isMeasuring = false;
        byte[] disconnect = {0x01};
        write(BleDataUtil.getCommandBytes(byteHeader, writeSerial, disconnect, commandControl));
    }

    public void stopMeasure() {
        // Control code 2; unlike cancelMeasure, it neither stops the timer nor clears the run
        // data.
        isMeasuring = false;
        byte[] stop = {0x02}; // 停止测量
        write(BleDataUtil.getCommandBytes(byteHeader, writeSerial, stop, commandControl));
    }

    /**
     * 取消测量
     */
    public void cancelMeasure() {
        // Sends control code 3; the listener is then told through mHandler, the timer stops and
        // clearData resets the run state.
        isMeasuring = false;
        byte[] cancel = {0x03}; // 取消测量
        write(BleDataUtil.getCommandBytes(byteHeader, writeSerial, cancel, commandControl));
        if (mIMeasureListener != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIMeasureListener.onCancelMeasure();
                }
            });
        mTimeOutHelper.stopTimer();
        clearData();
    }

    /**
     * 清除测量相关数据
     */
    public void clearData() {
        // Resets per-run state only: csvData, version data, low-battery flags, the device and the
        // listeners are kept.
        isMeasuring = false;
        pendingData = null;
        writeSerial = 0;
        sanBuJiuHous.clear();
        commandPos = 0;
        pulsebean = null;
        pulseCharacter = null;
        pulseFigure = null;
        totalPulse = null;
    }

    /**
     * 回收
     */
    public void recycle() {
        // Full reset for dropping a device: version data, low-battery flags, run state, uuid and
        // device type are cleared, the link is closed through BleManager when it is still
        // connected, and the timer is stopped. parseDeviceStatus also calls this on a sensor
        // error.
        isVersionGet = false;
        notify30 = false;
        notify20 = false;
        notify10 = false;
        yjversion = 0;
        sjversion = 0;
        gjversion = 0;
        channel = 0;
        clearData();
        uuid = null;
        connectedDeviceType = -1;
        if (BleManager.getInstance().isConnected(bleDevice)) {
            BleManager.getInstance().disconnect(bleDevice);
        }
        bleDevice = null;
        if (mTimeOutHelper != null) {
            mTimeOutHelper.stopTimer();
        }
    }

    @RequiresPermission("android.permission.BLUETOOTH_CONNECT")
    private void onDataReceived(byte[] data) {
        LogUtil.w(TAG, "onDataReceived currentPayload.length:" + data.length);
        // A frame is routed by the byte at index 7, read through byteToInt, and payloads start at
        // index 8. Types not listed below are ignored.
        byte byteType = BleDataUtil.SubArray(data, 7, 1)[0];
        type = BleDataUtil.byteToInt(byteType);
        LogUtil.w(TAG, "onCharacteristicChanged type:" + type);
        switch (type) {
            case 0x01: //数据帧：连接返回状态数据帧
                parseDeviceStatus(data);
                break;
            case 0x04: // 脉象字符串
                getPulseStr(data);
                break;
            case 0x05: // 三部九侯
                LogUtil.e(TAG, "onSanBuJiuHouGet");
                onSanBuJiuHouGet(data);
                break;
            case 0x08: // 对接收到的报文的确认
                LogUtil.w(TAG, "对接收到的报文的确认");
                break;
            case 0x36: // 仅绘制雷达图、柱状图时使用的数据
                LogUtil.w(TAG, "仅绘制雷达图、柱状图时使用:" + HexUtil.formatHexString(data));
                // The body runs from index 8 and leaves out the last two bytes: a 48-byte frame
                // gives a 38-byte body, which getPulseCharacter reads as 18 values.
                byte[] result = BleDataUtil.SubArray(data, 8, data.length - 10);
                LogUtil.w(TAG, "仅绘制雷达图、柱状图时使用:" + HexUtil.formatHexString(result));
                getPulseCharacter(result);
                break;
            case 0x38: // 数字结果
                getPulseFigure(data);
                LogUtil.w(TAG, "数字结果:" + HexUtil.formatHexString(data));
                break;
            case 0x3A: // 总脉结果
                getTotalPulse(data);
                LogUtil.w(TAG, "总脉结果:" + HexUtil.formatHexString(data));
                break;
            case 0x12: // 实时脉搏波
                onRealTimeWaveGet(data);
                break;
            case 0x46: // 热图
                getHeatImg(data);
                break;
            case 0xF0: // 设备版本信息
                parseVersion(data);
                break;
        }
    }

    /**
     * A body longer than 36 bytes holds six two-byte values per position (the sixth is solid),
     * otherwise five; they are stored cun, guan, chi in that order. The short form reads the first
     * 30 bytes, the long form the first 36.
     */
    private void getPulseCharacter(byte[] body) {
        boolean hasKongShi = body.length > 36;
        pulseCharacter = new PulseCharacter();
        List<Integer> integers = new ArrayList<>();
        if (hasKongShi) {
            for (int i = 0; i < 18; i++) {
                int value = BleDataUtil.byteToShort(BleDataUtil.SubArray(body, i * 2, 2));
                integers.add(value);
            }
            pulseCharacter.cun_amp_max = integers.get(0);
            pulseCharacter.cun_emerge_force = integers.get(1);
            pulseCharacter.cun_width = integers.get(2);
            pulseCharacter.cun_a_w_ratio = integers.get(3);
            pulseCharacter.cun_vital_pres = integers.get(4);
            pulseCharacter.cun_solid = integers.get(5);
            pulseCharacter.guan_amp_max = integers.get(6);
            pulseCharacter.guan_emerge_force = integers.get(7);
            pulseCharacter.guan_width = integers.get(8);
            pulseCharacter.guan_a_w_ratio = integers.get(9);
            pulseCharacter.guan_vital_pres = integers.get(10);
            pulseCharacter.guan_solid = integers.get(11);
            pulseCharacter.chi_amp_max = integers.get(12);
            pulseCharacter.chi_emerge_force = integers.get(13);
            pulseCharacter.chi_width = integers.get(14);
            pulseCharacter.chi_a_w_ratio = integers.get(15);
            pulseCharacter.chi_vital_pres = integers.get(16);
            pulseCharacter.chi_solid = integers.get(17);
        } else {
            for (int i = 0; i < 15; i++) {
                int value = BleDataUtil.byteToShort(BleDataUtil.SubArray(body, i * 2, 2));
                integers.add(value);
            }
            pulseCharacter.cun_amp_max = integers.get(0);
            pulseCharacter.cun_emerge_force = integers.get(1);
            pulseCharacter.cun_width = integers.get(2);
            pulseCharacter.cun_a_w_ratio = integers.get(3);
            pulseCharacter.cun_vital_pres = integers.get(4);
            pulseCharacter.guan_amp_max = integers.get(5);
            pulseCharacter.guan_emerge_force = integers.get(6);
            pulseCharacter.guan_width = integers.get(7);
            pulseCharacter.guan_a_w_ratio = integers.get(8);
            pulseCharacter.guan_vital_pres = integers.get(9);
            pulseCharacter.chi_amp_max = integers.get(10);
            pulseCharacter.chi_emerge_force = integers.get(11);
            pulseCharacter.chi_width = integers.get(12);
            pulseCharacter.chi_a_w_ratio = integers.get(13);
            pulseCharacter.chi_vital_pres = integers.get(14);
        }

        LogUtil.w(TAG, "integers:" + pulseCharacter.toString());

    }

    private PulseCharacter pulseCharacter;

    private Pulsebean pulsebean;

    private void getPulseStr(byte[] data) {
        // The JSON text starts at index 12 and leaves out the last two bytes.
        byte[] result = BleDataUtil.SubArray(data, 12, data.length - 14);
        String pulseStr = new String(result, StandardCharsets.UTF_8);
        LogUtil.w(TAG, "PulseStr:" + pulseStr);

        try {
            pulsebean = new Pulsebean();
            JSONObject pulseObject = new JSONObject(pulseStr);
            pulsebean.success = pulseObject.getBoolean("success");
            pulsebean.heart_rate = pulseObject.getInt("heart_rate");
            pulsebean.desc = new Pulsebean.DescBean();
            // desc is itself a JSON string, so it is parsed a second time to get the four position
            // texts; score is read only when it is present.
            String desc = pulseObject.getString("desc");
            JSONObject descObject = new JSONObject(desc);
            pulsebean.desc.cun = descObject.getString("cun");
            pulsebean.desc.guan = descObject.getString("guan");
            pulsebean.desc.chi = descObject.getString("chi");
            pulsebean.desc.shuchi = descObject.getString("shuchi");
            if (pulseObject.has("score")) {
                pulsebean.score = pulseObject.getInt("score");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A reply with success false ends the run: the timer stops and the listener gets
        // onMeasureFailed with the parsed bean.
        if (!pulsebean.success) {
            if(mTimeOutHelper!=null&&timeoutListener!=null) {
                mTimeOutHelper.stopTimer();
            }
            mIMeasureListener.onMeasureFailed(pulsebean);
        }
    }

    private PulseFigure pulseFigure;

    /**
     * Frames longer than 31 bytes carry four values per position (the fourth goes to shi), shorter
     * ones three. Each two-byte value is divided by 100, so a raw 1234 becomes 12.34. The single
     * shu value is copied into all three positions.
     */
    private void getPulseFigure(byte[] data) {
        pulseFigure = new PulseFigure();
        boolean hasKongShi = data.length > 31;
        pulseFigure.cgcs = new ArrayList<>();
        byte[] byteCgcs;
        byte[] shuChi;
        byte heart;
        if (hasKongShi) {
            byteCgcs = BleDataUtil.SubArray(data, 8, 24);
            shuChi = BleDataUtil.SubArray(data, 32, 2);
            heart = data[34];
        } else {
            byteCgcs = BleDataUtil.SubArray(data, 8, 18);
            shuChi = BleDataUtil.SubArray(data, 26, 2);
            heart = data[28];
        }

        // Stride per position inside byteCgcs: 8 bytes in the long form and 6 in the short one, so
        // position 2 starts at byte 16 or at byte 12.
        int len = hasKongShi ? 8 : 6;
        for (int i = 0; i < 3; i++) {
            PulseFigure.CGC cgc = new PulseFigure.CGC();
            cgc.xian = BleDataUtil.byteToShort(BleDataUtil.SubArray(byteCgcs, i * len, 2)) / 100f;
            cgc.hua = BleDataUtil.byteToShort(BleDataUtil.SubArray(byteCgcs, i * len + 2, 2)) / 100f;
            cgc.fu = BleDataUtil.byteToShort(BleDataUtil.SubArray(byteCgcs, i * len + 4, 2)) / 100f;
            if (hasKongShi) {
                cgc.shi = BleDataUtil.byteToShort(BleDataUtil.SubArray(byteCgcs, i * len + 6, 2)) / 100f;
            }
            cgc.shu = BleDataUtil.byteToShort(shuChi) / 100f;
            pulseFigure.cgcs.add(cgc);
            LogUtil.w(TAG, "cgc:" + cgc.toString());
        }
        pulseFigure.heartRate = BleDataUtil.byteToInt(heart);
        LogUtil.w(TAG, "pulseFigure.heartRate:" + pulseFigure.heartRate);

    }

    private TotalPulse totalPulse;

    @RequiresPermission("android.permission.BLUETOOTH_CONNECT")
    private void getTotalPulse(byte[] data) {
        boolean hasKongShi = data.length > 34;
        totalPulse = new TotalPulse(hasKongShi);
        totalPulse.mMais = new ArrayList<>();
        if (hasKongShi) {
            byte[] result = BleDataUtil.SubArray(data, 8, 30);
            for (int i = 0; i < 10; i++) {
                TotalPulse.Mai mai = new TotalPulse.Mai();
                byte[] level = BleDataUtil.SubArray(result, i * 3, 1);
                byte[] value = BleDataUtil.SubArray(result, 1 + i * 3, 2);
                mai.level = BleDataUtil.byteToInt(level[0]);
                mai.value = BleDataUtil.byteToShort(value);
                totalPulse.mMais.add(mai);
                LogUtil.w("BleController", "level:" + HexUtil.formatHexString(level));
                LogUtil.w("BleController", "level:" + BleDataUtil.byteToInt(level[0]));
                LogUtil.w("BleController", "value:" + HexUtil.formatHexString(value));
                LogUtil.w("BleController", "value:" + BleDataUtil.byteToShort(value));
            }
        } else {
            byte[] result = BleDataUtil.SubArray(data, 8, 24);
            for (int i = 0; i < 8; i++) {
                TotalPulse.Mai mai = new TotalPulse.Mai();
                byte[] level = BleDataUtil.SubArray(result, i * 3, 1);
                byte[] value = BleDataUtil.SubArray(result, 1 + i * 3, 2);
                mai.level = BleDataUtil.byteToInt(level[0]);
                mai.value = BleDataUtil.byteToShort(value);
                totalPulse.mMais.add(mai);
                LogUtil.w("BleController", "level:" + HexUtil.formatHexString(level));
                LogUtil.w("BleController", "level:" + BleDataUtil.byteToInt(level[0]));
                LogUtil.w("BleController", "value:" + HexUtil.formatHexString(value));
                LogUtil.w("BleController", "value:" + BleDataUtil.byteToShort(value));
            }
        }

        // Without heat-map rows the run ends here with the collected results; with rows, saveCsv
        // writes them and sends the report instead. Here the timer stops only when a listener is
        // set.
        if(csvData.isEmpty()) {
            if (mIMeasureListener != null) {
                mIMeasureListener.onPulseResult(pulsebean, pulseFigure, null, pulseCharacter, totalPulse);
                if(mTimeOutHelper!=null&&timeoutListener!=null) {
                    mTimeOutHelper.stopTimer();
                }
            }
        }else{
            saveCsv();
        }

    }

    /**
     * Reads byte 8 as the heart value and bytes 9 to 14 as amplitude and width pairs for cun, guan
     * and chi. The listener is called directly, not through mHandler.
     */
    private void onRealTimeWaveGet(byte[] data) {
        LogUtil.w(TAG, "实时脉搏波 byte:" + data.length);
        LogUtil.w("BleController", "实时脉搏波:" + HexUtil.formatHexString(data));
        LogUtil.w(TAG, "实时脉搏波:" + Arrays.toString(data));
        if (data.length > 12) {
            int heart = BleDataUtil.byteToInt(data[8]);

            int ampLevelCun = BleDataUtil.byteToInt(data[9]);
            int widthLevelCun = BleDataUtil.byteToInt(data[10]);
            LogUtil.w(TAG, "ampLevelCun :" + ampLevelCun + "widthLevelCun :" + widthLevelCun);
            int[] waveCun = new int[]{ampLevelCun, widthLevelCun};

            int ampLevelGuan = BleDataUtil.byteToInt(data[11]);
            int widthLevelGuan = BleDataUtil.byteToInt(data[12]);
            LogUtil.w(TAG, "ampLevelGuan:" + ampLevelGuan + "widthLevelGuan:" + widthLevelGuan);
            int[] waveGuan = new int[]{ampLevelGuan, widthLevelGuan};

            int ampLevelChi = BleDataUtil.byteToInt(data[13]);
            int widthLevelChi = BleDataUtil.byteToInt(data[14]);
            LogUtil.w(TAG, "ampLevelChi:" + ampLevelChi + "widthLevelChi:" + widthLevelChi);
            int[] waveChi = new int[]{ampLevelChi, widthLevelChi};

            if (mIMeasureListener != null) {
                mIMeasureListener.onRealTimeWaveGet(waveCun, waveGuan, waveChi, heart);
            }
        }

    }

    private void onSanBuJiuHouGet(byte[] data) {
        // Step data starts at index 14 and leaves out the last two bytes; it is kept as a hex
        // string.
        byte[] result = BleDataUtil.SubArray(data, 14, data.length - 16);
        LogUtil.w(TAG, "result.length:" + result.length);
        SanBuJiuHou sanBuJiuHou = new SanBuJiuHou();
        sanBuJiuHou.data = HexUtil.formatHexString(result);
        LogUtil.w(TAG, "sanBuJiuHou.data :" + sanBuJiuHou.data);
        sanBuJiuHous.add(sanBuJiuHou);
        LogUtil.e(TAG, " getSanBuJiuHou();" + sanBuJiuHous.size());

        // With fewer than nine replies, the index advances and the next step is requested at once,
        // so the nine requests go out one by one, each after the previous reply.
        if (sanBuJiuHous.size() < 9) { // 0-8
            commandPos++;
            getSanBuJiuHou();
        } else {
            LogUtil.e(TAG, " getSanBuJiuHou() complete");
            // Reporting needs pulsebean and pulseFigure from earlier result frames; without them
            // the run is reported as failed.
            if (pulsebean != null && pulseFigure != null) {
                if (mIMeasureListener != null) {
                    mIMeasureListener.onPulseResult(pulsebean, pulseFigure, sanBuJiuHous, null, null);
                }
                if(mTimeOutHelper!=null&&timeoutListener!=null) {
                    mTimeOutHelper.stopTimer();
                }

            } else {
                mIMeasureListener.onMeasureFailed(null);
            }
            // The list and the step index are reset on success and on failure, ready for the
            // next run.
            sanBuJiuHous.clear();
            commandPos = 0;
        }
    }

    private List<byte[]> getSubData(byte[] result) {
        List<byte[]> data = new ArrayList<>();

        while (result.length >= 10) {
            byte[] bytes = BleDataUtil.SubArray(result, 0, 10);
            data.add(bytes);
            result = BleDataUtil.SubArray(result, 10, result.length - 10);
        }

        return data;
    }

    /**
     * Status frame: byte 8 is the status code and byte 9 the battery level. Everything after the
     * LanrinexManager call, the status switch included, runs only when a device interface is set.
     */
    private void parseDeviceStatus(byte[] bytes) {

        byte[] statusPayload = BleDataUtil.SubArray(bytes, 8, 2);
        status = BleDataUtil.byteToInt(statusPayload[0]);
        battery = statusPayload[1];
        LanrinexManager.getInstance().onResult("", "deviceConnect", "", "");
        Log.w(TAG, "battery:" + battery);
        if (mIDeviceInterface != null) {
            mIDeviceInterface.onStatus(status, battery);
            // Battery checks run only outside a measurement and only after a version frame has
            // been handled.
            if (!isMeasuring) {
                if (isVersionGet) {
                    // 硬件版本7022~7024不做低电量提醒
                    if (yjversion < 7022 || yjversion > 7024) {
                        onPowerChange(battery);
                    }
                }
            }
            // Statuses 2 to 5 and 0xFF act only on a change from currentMeasureStatus, so repeated
            // status frames take effect once.
            switch (status) {
                case 0x0:
                    currentMeasureStatus = 0;
                    LogUtil.w(TAG, "idle");
                    break;
                case 0x01: // 已连接
                    currentMeasureStatus = 1;
                    LogUtil.w(TAG, "已连接,当前电量:" + battery);
                    break;
                case 0x02: // 开始测量中
                    if (currentMeasureStatus != 2) {
                        currentMeasureStatus = 2;
                        LogUtil.w(TAG, "开始测量");
                    }
                    break;
                case 0x03: // 预加压完成（~5s）
                    if (currentMeasureStatus != 3) {
                        currentMeasureStatus = 3;
                        LogUtil.w(TAG, "预加压完成（~5s）");
                    }
                    break;
                case 0x04: // 数据采集完成（60 ~ 80 s）
                    if (currentMeasureStatus != 4) {
                        currentMeasureStatus = 4;
                        LogUtil.w(TAG, "数据采集完成（60 ~ 80 s）");
                    }
                    break;
                case 0x05: // 放气复位完成（~1 s）
                    if (currentMeasureStatus != 5) {
                        currentMeasureStatus = 5;
                        LogUtil.w(TAG, "放气复位完成（~1 s）");
                        // 测量已结束，恢复低电量提醒
                        isMeasuring = false;
                        // The end of collection (status 5) is what asks for the result of the run.
                        getResult();
                    }
                    break;
                case 0xF0: // 无结果（待定，未使用）
                    LogUtil.w(TAG, "无结果（待定，未使用）");
                    break;
                case 0xFF:
                    if (currentMeasureStatus != 0xFF) { // 传感器初始化失败或读取错误
                        currentMeasureStatus = 0xFF;
                        LogUtil.w(TAG, "传感器初始化失败或读取错误,请重启设备...");
                        // A sensor failure tears down the whole connection before the interface is
                        // told.
                        recycle();
                        if(mIDeviceInterface!=null){
                            mIDeviceInterface.onInitSensorFailed();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Heat-map rows for the current run: startMeasure creates or empties the list, getHeatImg
     * fills it and saveCsv writes it out.
     */
    private List<String[]> csvData;

    /**
     * Needs a frame of at least 206 bytes: 96 two-byte sensor values from index 8, a four-byte
     * time at 200 and a two-byte force at 204. Each row holds force, time and the 96 values
     * divided by 100, 98 columns in all.
     */
    private void getHeatImg(byte[] data) {
        LogUtil.w(TAG, "热图 len:" + data.length);
        // 存到表格
        String[] rowData = new String[98];

        byte[] sensorData = BleDataUtil.SubArray(data, 8, 192);
        byte[] timeData = BleDataUtil.SubArray(data, 200, 4);
        byte[] forceData = BleDataUtil.SubArray(data, 204, 2);
        String force = Integer.toString(BleDataUtil.byteToShort(forceData));
        rowData[0] = force;
        String time = Integer.toString(BleDataUtil.byte2Int(timeData));
        rowData[1] = time;
        LogUtil.w(TAG, "热图data force:" + force);
        LogUtil.w(TAG, "热图data time:" + time);

        for (int i = 0; i < 96; i++) {
            float value = BleDataUtil.byteToShort(BleDataUtil.SubArray(sensorData, i * 2, 2)) / 100f;
            rowData[i + 2] = Float.toString(value);
        }
        csvData.add(rowData);
    }

    /**
     * Set by init to the external cache directory; saveCsv writes under PATH_ROOT followed by
     * PATH_CSV.
     */
    private String PATH_ROOT = "";
    private String PATH_CSV = "/report/csv/";

    @RequiresPermission("android.permission.BLUETOOTH_CONNECT")
    protected void saveCsv() {
        if (csvData.size() == 0) {
            LogUtil.w(TAG, "CSV无数据或正在测脉中...");
            if(mTimeOutHelper!=null&&timeoutListener!=null) {
                mTimeOutHelper.stopTimer();
            }
            mIMeasureListener.onMeasureFailed(pulsebean);
            return;
        }
        LogUtil.w(TAG, "热图 csvData size:" + csvData.size());
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        String date = sDateFormat.format(new Date(System.currentTimeMillis()));
        String handString = "L";
        if (hand != HAND_LEFT) handString = "R";
        // The name joins the yyMMddHHmmss time, the device name passed through fileNamePart, and L
        // or R; a left-hand run on a device named Dev/1 gives <time>_Dev_1_L.csv.
        String csvFileName = date + "_" + fileNamePart(bleDevice.getName()) + "_" + handString + ".csv";
        fileName = csvFileName;
        File csvDir = new File(PATH_ROOT + PATH_CSV);
        if (!csvDir.exists()) {
            csvDir.mkdirs();
        }

        String csvPath = csvDir.getAbsolutePath() + File.separator + csvFileName;
        CSVWriter writer = null;
        try {
            writer = new CSVWriter(new FileWriter(csvPath));
            writer.writeAll(csvData);
            writer.close();
            // Rows are cleared only after a successful write.
            csvData.clear();
        } catch (IOException e) {
            e.printStackTrace();
            // 没写成文件：按测量失败处理，不把路径交给监听
            if(mTimeOutHelper!=null&&timeoutListener!=null) {
                mTimeOutHelper.stopTimer();
            }
            mIMeasureListener.onMeasureFailed(pulsebean);
            return;
        }

        LogUtil.w(TAG, "保存csv成功");
        if (mIMeasureListener != null) {
            ((IMeasureListenerHeatMap) mIMeasureListener).onPulseResult(pulsebean, pulseFigure, null, pulseCharacter, totalPulse, csvPath);
            if(mTimeOutHelper!=null&&timeoutListener!=null) {
                mTimeOutHelper.stopTimer();
            }
        }
    }

    /**
     * Turns the platform separator, '/' and '\' into '_', so the device name stays a single path
     * segment. A null name is returned as null, and string concatenation then puts "null" into the
     * file name.
     */
    private static String fileNamePart(String name) {
        if (name == null) {
            return null;
        }
        return name.replace(File.separatorChar, '_').replace('/', '_').replace('\\', '_');
    }

    /**
     * Version frame: a four-byte hardware version at 8, a four-byte firmware version at 12 and a
     * two-byte data version at 16; a 22-byte frame also carries a two-byte channel at 18.
     */
    private void parseVersion(byte[] bytes) {
        LogUtil.w("BleController", "parseVersion");
        byte[] hardware = BleDataUtil.SubArray(bytes, 8, 4);
        byte[] firmware = BleDataUtil.SubArray(bytes, 12, 4);
        byte[] dataVersion = BleDataUtil.SubArray(bytes, 16, 2);

        yjversion = BleDataUtil.byte2Int(hardware);

        gjversion = BleDataUtil.byte2Int(firmware);
        sjversion = BleDataUtil.byteToShort(dataVersion);
        LogUtil.w(TAG, "硬件版本 原始 bytes:" + Arrays.toString(hardware));
        LogUtil.w(TAG, "硬件版本 大端:" + yjversion);
        LogUtil.w(TAG, "硬件版本 小端:" + BleDataUtil.byte2IntS(hardware));
        if (bytes.length == 22) {
            byte[] channelBytes = BleDataUtil.SubArray(bytes, 18, 2);
            channel = BleDataUtil.byteToShort(channelBytes);
        }

        if (mIDeviceInterface != null) {
            mIDeviceInterface.onVersion(yjversion, gjversion, sjversion, channel);
            isVersionGet = true;
        }
        LogUtil.w(TAG, "硬件版本:" + yjversion);
        LogUtil.w(TAG, "固件版本:" + gjversion);
        LogUtil.w(TAG, "数据版本:" + sjversion);
        LogUtil.w(TAG, "渠道号:" + channel);
    }


    /**
     * Writes one command to APP_DATA_BUFF_UUID through BleManager without waiting for the result;
     * failures are only logged.
     */
    private void write(byte[] bytes) {
        LogUtil.w("BleController", "write:" + HexUtil.formatHexString(bytes));
        BleManager.getInstance().write(
                bleDevice,
                DEV_SERVICE_UUID,
                APP_DATA_BUFF_UUID,
                bytes,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // The serial advances once per successful write, so the next command
                        // carries the following number.
                        writeSerial++;
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtil.w("BleController", "exception:" + exception.toString());
                    }
                });
    }

    /**
     * Each band warns once: 20 to 29 sends 30, 10 to 19 sends 20, and below 10 sends 10. Entering
     * a lower band marks the higher warnings as sent and clears the lower ones, and 30 or more
     * clears all three. Example: 25 warns 30, then 15 warns 20; back at 25, notify20 is cleared
     * but notify30 is not, so nothing is sent; a later 15 warns 20 again.
     */
    private void onPowerChange(int battery) {
        Log.w(TAG, "onPowerChange");
        this.battery = battery;
        if (battery < 30 && battery >= 20) { // 低电量
            if (!notify30) {
                if (mIDeviceInterface != null) {
                    mIDeviceInterface.onLowPowerNotify(30);
                    notify30 = true;
                }
            }
            notify20 = false;
            notify10 = false;
        } else if (battery < 20 && battery >= 10) { // 极低电量
            if (!notify20) {
                if (mIDeviceInterface != null) {
                    mIDeviceInterface.onLowPowerNotify(20);
                    notify20 = true;
                }
            }
            notify30 = true;
            notify10 = false;
        } else if (battery < 10) { // 电量低于10%
            if (!notify10) {
                if (mIDeviceInterface != null) {
                    mIDeviceInterface.onLowPowerNotify(10);
                    notify10 = true;
                }
            }
            notify30 = true;
            notify20 = true;
        } else {
            notify30 = false;
            notify20 = false;
            notify10 = false;
        }
        LanrinexManager.getInstance().onResult("", "deviceConnect", "", "");
    }

    /**
     * Receives every notification exactly as it arrives, before frames are reassembled, including
     * the pieces of split frames.
     */
    public interface OnDataGetInterface {
        void onDataGet(byte[] data);
    }

}
