package com.torlavio.sdk.platform;

import android.app.Activity;

import com.torlavio.sdk.MARSDK;
import com.torlavio.stub.Analytics;
import com.torlavio.stub.ChannelSDK;
import com.torlavio.sdk.verify.UToken;

import org.json.JSONObject;

/**
 * The game's access to the channel's sign-in and to the analytics.
 */
public class MARPlatform {
    private static MARPlatform instance;

    public static MARPlatform getInstance() {
        if (instance == null) {
            instance = new MARPlatform();
        }
        return instance;
    }

    /**
     * Signs in through the channel; the result reaches every SDK listener's onAuthResult.
     */
    public void login(Activity activity) {
        // Success and the user ID are passed on as a UToken. Nothing checks suc here, so each
        // listener decides.
        ChannelSDK.getInstance().login(activity, new ChannelSDK.LoginCallback() {
            @Override
            public void onLogin(boolean suc, String userID) {
                MARSDK.getInstance().onAuthResult(new UToken(suc, userID));
            }
        });
    }

    /**
     * The event name and the JSON are forwarded to the analytics unchanged.
     */
    public void ssReportEvent(String eventName, JSONObject data) {
        Analytics.track(eventName, data);
    }
}
