/*
 * Stand-in for the channel's SDK (sign-in, real-name and billing), which no registry here serves.
 * Sign-in needs the network and keeps one account per device; the real-name query answers the age
 * recorded for that account (0 when unverified), the real-name UI records the age of the ID card
 * typed in; billing answers unpaid unless a test's own call says otherwise, and tells the game's
 * server of each paid order.
 */
package com.torlavio.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.torlavio.sdk.realname.protocol.base.RNRequest;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

public class ChannelSDK {
    private static ChannelSDK instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String userID;
    private boolean paidForTest = false;

    public interface LoginCallback {
        void onLogin(boolean suc, String userID);
    }

    public interface RealNameCallback {
        void onRealName(int age);
    }

    public interface PayCallback {
        void onPay(boolean paid);
    }

    public static ChannelSDK getInstance() {
        if (instance == null) {
            instance = new ChannelSDK();
        }
        return instance;
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("channel_stub", Context.MODE_PRIVATE);
    }

    public void login(final Activity activity, final LoginCallback callback) {
        handler.post(() -> {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                callback.onLogin(false, null);
                return;
            }
            userID = store(activity).getString("user_id", null);
            if (userID == null) {
                userID = "ch_" + UUID.randomUUID();
                store(activity).edit().putString("user_id", userID).apply();
            }
            callback.onLogin(true, userID);
        });
    }

    public void queryRealName(final Activity activity, final RealNameCallback callback) {
        handler.post(() -> callback.onRealName(store(activity).getInt("age_" + userID, 0)));
    }

    public void showRealNameUI(final Activity activity, final RealNameCallback callback) {
        final EditText idCard = new EditText(activity);
        idCard.setHint("身份证号码");
        new AlertDialog.Builder(activity).setTitle("实名认证").setView(idCard).setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    int age = 0;
                    try {
                        LocalDate birth = LocalDate.parse(idCard.getText().toString().substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                        age = Period.between(birth, LocalDate.now()).getYears();
                    } catch (RuntimeException e) {
                        // not an ID card: stays unverified
                    }
                    store(activity).edit().putInt("age_" + userID, age).apply();
                    callback.onRealName(age);
                }).show();
    }

    public void pay(Activity activity, String productId, int price, final PayCallback callback) {
        if (!paidForTest) {
            handler.post(() -> callback.onPay(false));
            return;
        }
        // A paid order is told to the game's server (URN_SERVER_URL), which keeps the month total;
        // the order stays paid if that report fails (RNRequest logs it).
        RNRequest.get("/pay/report", new RNRequest.IAnswerListener() {
            @Override
            public void onAnswer(JSONObject answer) {
                handler.post(() -> callback.onPay(true));
            }

            @Override
            public void onFailed() {
                handler.post(() -> callback.onPay(true));
            }
        }, "userID", userID, "amount", String.valueOf(price));
    }

    /** Only a test's own call makes billing answer paid. */
    public void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
