/*
 * Static helpers that build and show AlertDialog prompts: an OK/Cancel prompt, a titled two-choice
 * prompt reporting through OptionClickCallback_I, and a single-button notice reporting through
 * CommonCallback_I. The last two cannot be cancelled with back, so the user must press a button.
 * They return the shown Dialog so the caller can dismiss it.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

import com.lanrinex.typulse.R;

/**
 * 提示弹窗
 */
public class DialogTipUtil {

    public interface OptionClickCallback_I {
        void leftClick();

        void rightClick();
    }

    public interface CommonCallback_I {
        void onSuccess(String text);
    }

    /**
     * 确定/取消弹窗，监听为null的按钮只关闭弹窗
     */
    public static void show(Context context, boolean cancelable, boolean canceledOnTouchOutside, String msg,
                            DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        // Clicking either button dismisses the dialog after its listener, if any, runs.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.app_confirm, confirmListener)
                .setNegativeButton(R.string.app_cancel, cancelListener)
                .create();
        // This is set on the created dialog because the builder has no setting for outside
        // touches.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    /**
     * 左右两个选项的弹窗，左边为取消类按钮
     */
    public static Dialog showSelectDialog(Context context, String title, String msg, @StringRes int left, @StringRes int right,
                                          OptionClickCallback_I callback) {
        // The left text goes on the negative button and the right on the positive. The callback
        // must be non-null because its methods are called on click.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(left, (d, which) -> callback.leftClick())
                .setPositiveButton(right, (d, which) -> callback.rightClick())
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * 只有一个“确定”按钮的提示，点击后回调提示内容
     */
    public static Dialog showIKnow(Context context, String msg, CommonCallback_I callback) {
        // The callback receives the same msg that was shown and must be non-null.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.app_confirm, (d, which) -> callback.onSuccess(msg))
                .create();
        dialog.show();
        return dialog;
    }
}
