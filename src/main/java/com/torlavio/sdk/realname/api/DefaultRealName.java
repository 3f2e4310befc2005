/*
 * Runs the server-side real-name flow for a signed-in user. doRealName queries the server by user
 * ID. A verified answer goes straight to onPassed; otherwise a dialog collects the name and ID
 * card number, and verify sends them. Every server answer is handled through runOnMainThread,
 * because it may show or change views. onPassed is the single exit: it stores the skip flag and
 * starts the rules with the server's answer.
 */
package com.torlavio.sdk.realname.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.realname.data.RealNameInfo;
import com.torlavio.sdk.realname.protocol.base.RNRequest;
import com.torlavio.sdk.realname.rule.URNRule;
import com.torlavio.sdk.utils.StoreUtils;
import com.torlavio.sdk.verify.UToken;

import org.json.JSONObject;

/**
 * The SDK's own real-name check: the server says whether the user is verified; if not, a dialog
 * takes the name and ID card number for the server to verify. Then the passed check is recorded
 * (SkipRealName) and the rules start.
 */
public class DefaultRealName {
    private static final String TAG = "MARSDK_UniRealName";
    private static DefaultRealName instance;

    public static DefaultRealName getInstance() {
        if (instance == null) {
            instance = new DefaultRealName();
        }
        return instance;
    }

    public void doRealName(final UToken token) {
        RNRequest.get("/realname/query", new RNRequest.IAnswerListener() {
            @Override
            public void onAnswer(final JSONObject answer) {
                MARSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing verified field reads as false, so such an answer also opens
                        // the dialog.
                        if (answer.optBoolean("verified")) {
                            onPassed(answer);
                        } else {
                            showDialog(token);
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                // A failed query is only logged: no dialog opens and the rules do not start.
                Log.e(TAG, "real name query failed.");
            }
        }, "userID", token.getUserID());
    }

    /** The check passed: it is recorded for the skip switch, and the rules start. */
    private void onPassed(JSONObject answer) {
        StoreUtils.putBoolean(MARSDK.getInstance().getContext(), "SkipRealName", true);
        // The rules receive the full server answer, which is either the query reply or the verify
        // reply.
        URNRule.getInstance().startRule(new RealNameInfo(answer));
    }

    private void showDialog(final UToken token) {
        Activity activity = MARSDK.getInstance().getContext();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(activity);
        name.setHint("姓名");
        final EditText idCard = new EditText(activity);
        idCard.setHint("身份证号码");
        final TextView error = new TextView(activity);
        error.setTextColor(Color.RED);
        layout.addView(name);
        layout.addView(idCard);
        layout.addView(error);
        // Not cancelable, so back presses and outside taps cannot close it; only a passed check
        // dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("实名认证")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("提交", null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The click handler is set on the button after show and replaces the builder's
                // default. A click therefore no longer dismisses the dialog, which stays open
                // while an answer is pending or wrong.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ID number is trimmed and upper-cased, so a lowercase check letter x
                        // is sent as X. The name is sent as typed.
                        verify(token, name.getText().toString(), idCard.getText().toString().trim().toUpperCase(), dialog, error);
                    }
                });
            }
        });
        dialog.show();
    }

    private void verify(UToken token, String name, String idCard, final AlertDialog dialog, final TextView error) {
        RNRequest.get("/realname/verify", new RNRequest.IAnswerListener() {
            @Override
            public void onAnswer(final JSONObject answer) {
                MARSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing code counts as -1, which is a failure; only 0 passes.
                        if (answer.optInt("code", -1) == 0) {
                            dialog.dismiss();
                            onPassed(answer);
                        } else {
                            // Shows the server's message under the fields, empty when the answer
                            // has none. The dialog stays open for another try.
                            error.setText(answer.optString("msg"));
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                // A network failure also keeps the dialog open and shows a fixed error text.
                MARSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        error.setText("网络错误，请重试");
                    }
                });
            }
        }, "userID", token.getUserID(), "name", name, "idCard", idCard);
    }
}
