/*
 * Groups the values of one CSV upload: the uid, an OssInterface from TYUsbDeviceActivity, the
 * local CSV path and a file name.
 */
package com.lanrinex.typulse.tyusbsdk;

/**
 * 上传参数的bean
 */
public class CsvUploadItem {
    String uid;
    TYUsbDeviceActivity.OssInterface ossInterface;
    String csvPath;
    String fileName;

    public CsvUploadItem(String uid, TYUsbDeviceActivity.OssInterface ossInterface, String csvPath, String fileName) {
        this.uid = uid;
        this.ossInterface = ossInterface;
        this.csvPath = csvPath;
        this.fileName = fileName;
    }
}
