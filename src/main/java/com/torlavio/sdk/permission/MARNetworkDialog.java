package com.torlavio.sdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.torlavio.sdk.SDKTools;

/**
 * Tells the player that the network is unavailable, with Retry and Exit. Only one shows at a time.
 */
public class MARNetworkDialog {
    /**
     * This is the last dialog shown. A new one is refused while it is still showing.
     */
    private static AlertDialog showing;

    /**
     * @param retryNeedsNetwork when true, Retry keeps the dialog open until the network is back;
     *                          when false, Retry just closes it.
     */
    public static void showDialog(final Activity activity, final boolean retryNeedsNetwork, final INetworkListener listener) {
        if (showing != null && showing.isShowing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("网络不可用")
                .setMessage("当前网络不可用，请检查网络设置后重试")
                .setCancelable(false)
                .setPositiveButton("重试", null)
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.exit();
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The handler is set after show and replaces the button's default
                // dismiss-on-click, so Retry can keep the dialog open.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The network is still down, so the tap does nothing and the dialog stays.
                        if (retryNeedsNetwork && !SDKTools.isNetworkAvailable(activity)) {
                            return;
                        }
                        // The dialog is dismissed before retry, so a retry that fails again can
                        // open a fresh dialog.
                        dialog.dismiss();
                        listener.retry();
                    }
                });
            }
        });
        showing = dialog;
        dialog.show();
    }
}
