/*
 * Wraps the platform Bluetooth LE API in one process-wide singleton for scanning, connecting,
 * notify and write. scan sends each result through leScanCallback into scanResultList until
 * stopScanRunnable or cancelScan ends it. connect registers a Connection per mac, and that
 * Connection is also the GATT callback. Every platform event is reposted onto mainHandler, so scan
 * state, map lookups and each Connection's fields are handled on the main thread. init must run
 * first, because scan and connect use the adapter and context it stores. notify and write run only
 * on a Connection whose service discovery has succeeded, and each one ends with the device's
 * answer, a failed start or a timeout.
 */
package com.lanrinex.typulse.pulse.fastble;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.lanrinex.typulse.pulse.fastble.callback.BleGattCallback;
import com.lanrinex.typulse.pulse.fastble.callback.BleNotifyCallback;
import com.lanrinex.typulse.pulse.fastble.callback.BleScanCallback;
import com.lanrinex.typulse.pulse.fastble.callback.BleWriteCallback;
import com.lanrinex.typulse.pulse.fastble.data.BleDevice;
import com.lanrinex.typulse.pulse.fastble.data.BleScanState;
import com.lanrinex.typulse.pulse.fastble.exception.BleException;
import com.lanrinex.typulse.pulse.fastble.exception.OtherException;
import com.lanrinex.typulse.pulse.fastble.exception.TimeoutException;
import com.lanrinex.typulse.pulse.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 蓝牙工具类：扫描、连接、通知、写入
 * <p>
 * Built on the platform API: the adapter's LE scanner for scans, and one BluetoothGatt per
 * device (keyed by mac) for connect, notify and write. Every callback is delivered on the main
 * thread, in the order the platform reported the events.
 */
@SuppressLint("MissingPermission")
public class BleManager {

    private static final String TAG = "BleManager";
    /**
     * The standard client characteristic configuration descriptor. notify writes
     * ENABLE_NOTIFICATION_VALUE to it, and onDescriptorWrite ignores writes to any other
     * descriptor.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static BleManager instance;

    /**
     * Set only by init. connectGatt passes this context to the platform.
     */
    private Application context;
    /**
     * Set only by init; scan treats a null adapter the same as Bluetooth being off.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Callbacks, timeouts and retries all go through this handler, which keeps scan and connection
     * state on one thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean enableLog;
    /**
     * 0 means no retry: the first failed attempt goes straight to onConnectFail.
     */
    private int reConnectCount = 0;
    private long reConnectInterval = 5000;
    /**
     * Milliseconds, added to uptimeMillis when each notify or write is started.
     */
    private int operateTimeout = 5000;
    /**
     * The default builder gives a 10000 ms scan.
     */
    private BleScanRuleConfig bleScanRuleConfig = new BleScanRuleConfig.Builder().build();

    /**
     * STATE_SCANNING from an accepted scan call until cancelScan; posted results check it, so
     * results queued after a cancel are dropped.
     */
    private BleScanState scanState = BleScanState.STATE_IDLE;
    /**
     * Non-null only while scanning; cancelScan copies it and then clears it.
     */
    private BleScanCallback bleScanCallback;
    /**
     * Devices unique by mac, in first-seen order; cleared when each scan starts and copied for
     * onScanFinished.
     */
    private final List<BleDevice> scanResultList = new ArrayList<>();

    /**
     * One connection per device, keyed by mac. A connection is removed as soon as it is given up,
     * so anything still reported for it afterwards is ignored.
     */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops a thread that waited on the lock from creating a second one.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    private BleManager() {

    }

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, and scan then reports
     * onScanStarted(false).
     */
    public void init(Application app) {
        context = app;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Only affects log, which writes at info level under TAG.
     */
    public BleManager enableLog(boolean enable) {
        enableLog = enable;
        return this;
    }

    /**
     * A connect attempt that fails is retried up to count times, interval milliseconds apart,
     * before onConnectFail is called.
     */
    public BleManager setReConnectCount(int count, long interval) {
        // Read when a failure happens, so a change also applies to connections that are already
        // retrying.
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    /**
     * A notify or write the device has not answered within this many milliseconds fails with
     * TimeoutException.
     */
    public BleManager setOperateTimeout(int timeout) {
        // Read when each operation is posted, so a change applies from the next notify or write.
        operateTimeout = timeout;
        return this;
    }

    /**
     * Takes effect at the next scan call, which reads the timeout when it posts stopScanRunnable.
     */
    public void initScanRule(BleScanRuleConfig config) {
        bleScanRuleConfig = config;
    }

    /**
     * onScanStarted(false) when a scan is already running or Bluetooth is off. Otherwise
     * onScanStarted(true), then onLeScan for every result and onScanning for each device the
     * first time it is seen, and onScanFinished with those devices when the rule's time is up or
     * cancelScan is called.
     */
    public void scan(final BleScanCallback callback) {
        // An absent or disabled adapter gives no scanner, and both cases take the refusal path
        // below.
        final BluetoothLeScanner scanner = bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                ? bluetoothAdapter.getBluetoothLeScanner() : null;
        // A second scan while one is running is refused and does not replace the first callback.
        if (scanState == BleScanState.STATE_SCANNING || scanner == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStarted(false);
                }
            });
            return;
        }
        // State is set before startScan so that the results the scanner posts pass the check in
        // onScanResult.
        scanState = BleScanState.STATE_SCANNING;
        bleScanCallback = callback;
        scanResultList.clear();
        log("scan start, timeout " + bleScanRuleConfig.getScanTimeOut());
        // Posted before startScan, so on this handler it runs ahead of any result the scan posts.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanStarted(true);
            }
        });
        // No filters and default settings, so every advertiser in range is reported.
        scanner.startScan(null, new ScanSettings.Builder().build(), leScanCallback);
        // Stops the scan by itself after the rule's time, e.g. 10000 ms by default; cancelScan
        // removes this post if the caller stops first.
        mainHandler.postDelayed(stopScanRunnable, bleScanRuleConfig.getScanTimeOut());
    }

    /**
     * Returns at once unless scanning, so a timeout and a manual cancel together report
     * onScanFinished only once.
     */
    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        // Going idle first makes any result still queued on the handler drop out at its state
        // check.
        scanState = BleScanState.STATE_IDLE;
        mainHandler.removeCallbacks(stopScanRunnable);
        // Fetched again from the adapter, because the scanner can be null if Bluetooth was turned
        // off during the scan.
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(leScanCallback);
        }
        final BleScanCallback callback = bleScanCallback;
        // Copied so that a new scan, which clears scanResultList, cannot change the list this
        // onScanFinished receives.
        final List<BleDevice> result = new ArrayList<>(scanResultList);
        bleScanCallback = null;
        log("scan finished, " + result.size() + " device(s)");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanFinished(result);
            }
        });
    }

    /**
     * One shared instance, so removeCallbacks in cancelScan can find the pending timeout.
     */
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    /**
     * The same instance is passed to startScan and stopScan; the platform uses it to identify
     * which scan to stop.
     */
    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Called on a binder thread; posting moves the list and callback work to the main
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanState != BleScanState.STATE_SCANNING) {
                        return;
                    }
                    BleDevice bleDevice = new BleDevice(result.getDevice());
                    // onLeScan gets every advertisement, repeats included. The mac search then
                    // limits onScanning to new devices: three adverts from one mac give three
                    // onLeScan calls and one onScanning.
                    bleScanCallback.onLeScan(bleDevice);
                    for (BleDevice found : scanResultList) {
                        if (found.getMac().equals(bleDevice.getMac())) {
                            return;
                        }
                    }
                    scanResultList.add(bleDevice);
                    bleScanCallback.onScanning(bleDevice);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            log("scan failed " + errorCode);
            // A scan that fails to start ends the same way as a timeout, so the caller still
            // receives onScanFinished.
            mainHandler.post(stopScanRunnable);
        }
    };

    /**
     * onStartConnect, then onConnectSuccess once the services are discovered. A failed attempt is
     * retried as setReConnectCount says before onConnectFail. A connection that drops later, or is
     * ended by disconnect, ends with onDisConnected. An earlier connection to the same device is
     * closed first.
     */
    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        // Removing the old connection before closing it makes isCurrent false for it, so its late
        // events are dropped and no onDisConnected is reported for it.
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null) {
            old.close();
        }
        Connection connection = new Connection(bleDevice, callback);
        // Registered before connectGatt, so the first posted state event finds this connection
        // current.
        connections.put(bleDevice.getMac(), connection);
        // Posted before connectGatt, so it reaches the caller ahead of any event of this attempt,
        // which is posted later to the same handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
            }
        });
        connection.connectGatt();
    }

    /**
     * True only after service discovery has succeeded, not merely once the link is up.
     */
    public boolean isConnected(BleDevice bleDevice) {
        Connection connection = getConnection(bleDevice);
        return connection != null && connection.connected;
    }

    /**
     * Closes the connection at once and reports onDisConnected(true, ...).
     */
    public void disconnect(BleDevice bleDevice) {
        Connection connection = getConnection(bleDevice);
        if (connection == null) {
            return;
        }
        // Removed first, so the platform's own disconnect event for this gatt fails isCurrent.
        // onDisConnected is then reported once, as active, and this also covers an attempt still
        // connecting or waiting for a retry.
        connections.remove(bleDevice.getMac());
        // Taken before close sets gatt to null, so onDisConnected still receives it.
        final BluetoothGatt gatt = connection.gatt;
        connection.close();
        final BleGattCallback callback = connection.gattCallback;
        final BleDevice device = connection.bleDevice;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDisConnected(true, device, gatt, BluetoothGatt.GATT_SUCCESS);
            }
        });
    }

    /**
     * Turns on notifications of a characteristic: onNotifySuccess once the device has accepted
     * the client configuration descriptor, then onCharacteristicChanged for every value it sends.
     */
    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, final BleNotifyCallback callback) {
        Connection connection = getConnection(bleDevice);
        // Not connected includes a link that is up but whose services are not yet discovered.
        if (connection == null || !connection.connected) {
            postNotifyFailure(callback, new OtherException("device is not connected!"));
            return;
        }
        // UUID.fromString throws IllegalArgumentException for a malformed string, on the caller's
        // thread.
        connection.notify(UUID.fromString(uuid_service), UUID.fromString(uuid_notify), callback);
    }

    /**
     * Writes the bytes in one go: onWriteSuccess(1, 1, data) once the device has accepted them.
     */
    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, final BleWriteCallback callback) {
        Connection connection = getConnection(bleDevice);
        // Same check as notify: a connection that has not finished discovery cannot write.
        if (connection == null || !connection.connected) {
            postWriteFailure(callback, new OtherException("device is not connected!"));
            return;
        }
        connection.write(UUID.fromString(uuid_service), UUID.fromString(uuid_write), data, callback);
    }

    /**
     * A null device gives null, which callers treat as not connected.
     */
    private Connection getConnection(BleDevice bleDevice) {
        if (bleDevice == null) {
            return null;
        }
        return connections.get(bleDevice.getMac());
    }

    /**
     * Failures are posted rather than called directly, so the callback runs on the main thread
     * after the calling method has returned.
     */
    private void postNotifyFailure(final BleNotifyCallback callback, final BleException exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onNotifyFailure(exception);
            }
        });
    }

    private void postWriteFailure(final BleWriteCallback callback, final BleException exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onWriteFailure(exception);
            }
        });
    }

    /**
     * The operation timeout runs on the main handler with the callback as its token, so the
     * answer from the device cancels it with removeCallbacksAndMessages(callback).
     */
    private void postTimeout(Runnable timeout, Object token) {
        // Uses the uptimeMillis clock that Handler schedules by, e.g. 5000 ms after the request.
        // The first answer removes every timeout posted with that callback object.
        mainHandler.postAtTime(timeout, token, SystemClock.uptimeMillis() + operateTimeout);
    }

    private void log(String message) {
        if (enableLog) {
            Log.i(TAG, message);
        }
    }

    /**
     * One device's connection. It is the gatt callback given to connectGatt: each event is copied
     * and handed to the main thread, where all of this object's state is read and changed.
     */
    private class Connection extends BluetoothGattCallback {

        /**
         * Its mac is the key that isCurrent compares against in the connections map.
         */
        private final BleDevice bleDevice;
        private final BleGattCallback gattCallback;
        /**
         * Null between close and a retry's connectGatt; isCurrent and the retry runnable use the
         * null to tell a waiting connection from a live one.
         */
        private BluetoothGatt gatt;
        /**
         * Set only by a successful service discovery; isConnected, notify and write require it.
         */
        private boolean connected;
        /**
         * Failed attempts so far, reset to 0 on success.
         */
        private int retryCount;
        /**
         * Callback per characteristic uuid. A later notify on the same uuid replaces the entry,
         * and the entry stays after success so that values can be delivered.
         */
        private final Map<UUID, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
        /**
         * Pending write per characteristic uuid, removed by the answer, the timeout or a failed
         * start, whichever comes first.
         */
        private final Map<UUID, BleWriteCallback> writeCallbacks = new ConcurrentHashMap<>();

        Connection(BleDevice bleDevice, BleGattCallback gattCallback) {
            this.bleDevice = bleDevice;
            this.gattCallback = gattCallback;
        }

        private void connectGatt() {
            log("connect " + bleDevice.getMac());
            BluetoothDevice device = bleDevice.getDevice();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // autoConnect false asks for a direct attempt. From M on, the LE transport is
                // requested explicitly instead of leaving the platform to choose.
                gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(context, false, this);
            }
        }

        /**
         * Events that arrive after the connection was given up, or while it waits to retry, are
         * dropped.
         */
        private boolean isCurrent() {
            return gatt != null && connections.get(bleDevice.getMac()) == this;
        }

        /**
         * Reports nothing and leaves the map entry alone; callers decide both.
         */
        private void close() {
            connected = false;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }

        /**
         * Each failure closes the gatt so that a retry opens a fresh one. With
         * setReConnectCount(2, 5000), the third failure calls onConnectFail after two waits of
         * 5000 ms plus the attempts' own time.
         */
        private void onConnectFailed(final BleException exception) {
            log("connect " + bleDevice.getMac() + " failed: " + exception);
            close();
            if (retryCount < reConnectCount) {
                retryCount++;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the retry if connect or disconnect has replaced or removed this
                        // connection meanwhile, or if a gatt already exists.
                        if (connections.get(bleDevice.getMac()) == Connection.this && gatt == null) {
                            connectGatt();
                        }
                    }
                }, reConnectInterval);
            } else {
                // Removed before onConnectFail, so a connect called from inside that callback
                // registers a fresh connection.
                connections.remove(bleDevice.getMac());
                gattCallback.onConnectFail(bleDevice, exception);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt eventGatt, final int status, final int newState) {
            // Binder thread: status and newState are captured as finals, and every check runs on
            // the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent()) {
                        return;
                    }
                    log("onConnectionStateChange " + bleDevice.getMac() + " status " + status + " newState " + newState);
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        // Before discovery, each connected event starts discovery, whose result
                        // comes to onServicesDiscovered; a false return counts as a failed
                        // attempt. After discovery, repeated connected events are ignored.
                        if (!connected && !gatt.discoverServices()) {
                            onConnectFailed(new OtherException("GATT discover services exception occurred!"));
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        // A drop after discovery is final: no retry, and onDisConnected(false,
                        // ...) carries the platform status. A drop before discovery counts as a
                        // failed attempt that can be retried.
                        if (connected) {
                            // Kept because close sets gatt to null.
                            BluetoothGatt lostGatt = gatt;
                            connections.remove(bleDevice.getMac());
                            close();
                            gattCallback.onDisConnected(false, bleDevice, lostGatt, status);
                        } else {
                            onConnectFailed(new OtherException("GATT connect exception occurred! status " + status));
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt eventGatt, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Once connected, a second discovery result is ignored.
                    if (!isCurrent() || connected) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connected = true;
                        retryCount = 0;
                        log("connected " + bleDevice.getMac());
                        gattCallback.onConnectSuccess(bleDevice, gatt, status);
                    } else {
                        onConnectFailed(new OtherException("GATT discover services exception occurred! status " + status));
                    }
                }
            });
        }

        /**
         * Looks in the services found at discovery; null when either the service or the
         * characteristic is absent.
         */
        private BluetoothGattCharacteristic findCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service == null) {
                return null;
            }
            return service.getCharacteristic(characteristicUuid);
        }

        private void notify(UUID serviceUuid, final UUID characteristicUuid, final BleNotifyCallback callback) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
            if (characteristic == null) {
                postNotifyFailure(callback, new OtherException("this characteristic not support notify!"));
                return;
            }
            // Turns on local delivery of value changes. The device itself starts sending only
            // after the descriptor write below.
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                postNotifyFailure(callback, new OtherException("gatt setCharacteristicNotification fail"));
                return;
            }
            // Stored before the descriptor is handled, so the answer and any early value find the
            // callback; without a descriptor, values still arrive through this entry.
            notifyCallbacks.put(characteristicUuid, callback);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                // 没有通知描述符：本地已开启通知，直接成功
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNotifySuccess();
                    }
                });
                return;
            }
            // Posted before writeDescriptor starts, so an answer cannot arrive before there is a
            // timeout to remove.
            postTimeout(new Runnable() {
                @Override
                public void run() {
                    // Fails only the callback still registered for this uuid, so a later notify
                    // that replaced it is not failed by this timeout.
                    if (notifyCallbacks.get(characteristicUuid) == callback) {
                        notifyCallbacks.remove(characteristicUuid);
                        callback.onNotifyFailure(new TimeoutException());
                    }
                }
            }, callback);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // A false return means the platform did not start the write; the entry, the timeout
            // and the notification setup are undone in that order before the failure is posted.
            if (!gatt.writeDescriptor(descriptor)) {
                notifyCallbacks.remove(characteristicUuid);
                mainHandler.removeCallbacksAndMessages(callback);
                postNotifyFailure(callback, new OtherException("gatt writeDescriptor fail"));
            }
        }

        private void write(UUID serviceUuid, final UUID characteristicUuid, byte[] data, final BleWriteCallback callback) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
            if (characteristic == null) {
                postWriteFailure(callback, new OtherException("this characteristic not support write!"));
                return;
            }
            // Stored and given a timeout before writeCharacteristic, in the same order notify
            // uses.
            writeCallbacks.put(characteristicUuid, callback);
            postTimeout(new Runnable() {
                @Override
                public void run() {
                    if (writeCallbacks.get(characteristicUuid) == callback) {
                        writeCallbacks.remove(characteristicUuid);
                        callback.onWriteFailure(new TimeoutException());
                    }
                }
            }, callback);
            // The bytes go onto the characteristic object, and onCharacteristicWrite reads them
            // back from it for onWriteSuccess.
            characteristic.setValue(data);
            if (!gatt.writeCharacteristic(characteristic)) {
                writeCallbacks.remove(characteristicUuid);
                mainHandler.removeCallbacksAndMessages(callback);
                postWriteFailure(callback, new OtherException("gatt writeCharacteristic fail"));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt eventGatt, BluetoothGattDescriptor descriptor, final int status) {
            // Descriptor writes other than the configuration descriptor belong to no notify and
            // are skipped.
            if (!CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                return;
            }
            // Keyed by the owning characteristic's uuid, because notifyCallbacks is.
            final UUID characteristicUuid = descriptor.getCharacteristic().getUuid();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyCallback callback = notifyCallbacks.get(characteristicUuid);
                    if (!isCurrent() || callback == null) {
                        return;
                    }
                    mainHandler.removeCallbacksAndMessages(callback);
                    // On success the entry stays so later values reach onCharacteristicChanged; on
                    // failure it is removed.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onNotifySuccess();
                    } else {
                        notifyCallbacks.remove(characteristicUuid);
                        callback.onNotifyFailure(new OtherException("gatt writeDescriptor fail, status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt eventGatt, BluetoothGattCharacteristic characteristic, final int status) {
            final UUID characteristicUuid = characteristic.getUuid();
            // Read here on the binder thread while the write event is being delivered.
            final byte[] justWrite = characteristic.getValue();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removed before the isCurrent check, so a stale answer still clears the
                    // entry.
                    BleWriteCallback callback = writeCallbacks.remove(characteristicUuid);
                    if (!isCurrent() || callback == null) {
                        return;
                    }
                    mainHandler.removeCallbacksAndMessages(callback);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // The data goes as one packet, so current and total are both 1.
                        callback.onWriteSuccess(1, 1, justWrite);
                    } else {
                        callback.onWriteFailure(new OtherException("gatt writeCharacteristic fail, status " + status));
                    }
                }
            });
        }

        /**
         * Before Android 13 the platform calls this form, and the value is read from the
         * characteristic.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt eventGatt, BluetoothGattCharacteristic characteristic) {
            // Forwards to the three-argument form, so both platform paths share one posting
            // routine.
            onCharacteristicChanged(eventGatt, characteristic, characteristic.getValue());
        }

        /**
         * From Android 13 the platform calls this form with the value.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt eventGatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            final UUID characteristicUuid = characteristic.getUuid();
            // Copied on the binder thread so the main-thread callback gets this event's bytes;
            // null passes through unchanged.
            final byte[] data = value == null ? null : value.clone();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A value for a uuid with no callback, or one arriving after the connection
                    // was given up, is discarded.
                    BleNotifyCallback callback = notifyCallbacks.get(characteristicUuid);
                    if (isCurrent() && callback != null) {
                        callback.onCharacteristicChanged(data);
                    }
                }
            });
        }
    }
}
