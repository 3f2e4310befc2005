/*
 * Shows a titled AlertDialog with one positive button that calls the caller's listener when
 * tapped.
 */
package com.torlavio.sdk.realname.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A real-name tip with one button.
 */
public class MARRealNameTipDialog {

    public interface IRealNameTipClickListener {
        void onClicked();
    }

    /**
     * @param cancelable whether the tip may be closed without its button
     */
    public static void showDialog(Activity activity, String title, String content, boolean cancelable, final IRealNameTipClickListener listener) {
        // With cancelable false, back presses and taps outside do not close the tip, so its button
        // is the way out and the listener runs on that tap.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClicked();
                    }
                })
                .show();
    }
}
