/*
 * Listens for the system USB attach and detach broadcasts, logs the device, and re-broadcasts it
 * under the app's own actions. onReceive reads the UsbDevice from the intent's EXTRA_DEVICE extra
 * and, when one is present, hands it to a helper that wraps it in a new Intent under the same
 * extra key and sends it through the given Context. Intents with any other action, or with no
 * device, produce no log and no broadcast.
 */
package com.lanrinex.typulse.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * USB设备插拔广播接收器
 * 用于监听USB设备的插入和拔出事件
 */
public class UsbDeviceReceiver extends BroadcastReceiver {
    private static final String TAG = "UsbDeviceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction can return null; because each comparison calls equals on the constant, a null
        // action only falls through both branches instead of throwing.
        String action = intent.getAction();
        
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            // USB设备插入
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null) {
                Log.d(TAG, "USB设备已连接: " + device.getDeviceName());
                Log.d(TAG, "设备信息: VendorId=" + device.getVendorId() + ", ProductId=" + device.getProductId());
                
                // 通知应用USB设备已连接
                notifyDeviceConnected(context, device);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            // USB设备拔出
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null) {
                Log.d(TAG, "USB设备已断开: " + device.getDeviceName());
                
                // 通知应用USB设备已断开
                notifyDeviceDisconnected(context, device);
            }
        }
    }
    
    /**
     * 通知设备连接
     */
    private void notifyDeviceConnected(Context context, UsbDevice device) {
        // 发送广播通知
        Intent intent = new Intent("com.lanrinex.typulse.USB_DEVICE_CONNECTED");
        // Reusing EXTRA_DEVICE lets listeners read the device with the same key they would use for
        // the system broadcast; the detach helper below does the same.
        intent.putExtra(UsbManager.EXTRA_DEVICE, device);
        context.sendBroadcast(intent);
    }
    
    /**
     * 通知设备断开
     */
    private void notifyDeviceDisconnected(Context context, UsbDevice device) {
        // 发送广播通知
        Intent intent = new Intent("com.lanrinex.typulse.USB_DEVICE_DISCONNECTED");
        intent.putExtra(UsbManager.EXTRA_DEVICE, device);
        context.sendBroadcast(intent);
    }
}
