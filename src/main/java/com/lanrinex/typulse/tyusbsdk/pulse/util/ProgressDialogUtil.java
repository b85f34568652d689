package com.lanrinex.typulse.tyusbsdk.pulse.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 同一时间只显示一个加载框
 */
public class ProgressDialogUtil {
    private static ProgressDialog dialog;

    public static void show(Context context, String msg) {
        close();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
