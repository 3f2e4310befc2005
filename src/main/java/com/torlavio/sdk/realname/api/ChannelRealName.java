package com.torlavio.sdk.realname.api;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.realname.rule.URNRule;
import com.torlavio.sdk.realname.utils.Constants;
import com.torlavio.sdk.utils.StoreUtils;
import com.torlavio.stub.ChannelSDK;

/**
 * Real-name through the channel: its query answers as result 29 and its real-name UI as result
 * 27, each with the age (0 when not verified); URNPlatform hands both back to onRealNameResult.
 */
public class ChannelRealName {
    private static ChannelRealName instance;

    public static ChannelRealName getInstance() {
        if (instance == null) {
            instance = new ChannelRealName();
        }
        return instance;
    }

    /**
     * Whether this build's channel answers real-name queries (URN_CHANNEL_QUERY_SUPPORT).
     */
    public boolean isQuerySupport() {
        // This is off unless the key reads "true".
        return Boolean.TRUE.equals(MARSDK.getInstance().getSDKParams().getBoolean("URN_CHANNEL_QUERY_SUPPORT"));
    }

    public void doRealName() {
        ChannelSDK.getInstance().queryRealName(MARSDK.getInstance().getContext(), new ChannelSDK.RealNameCallback() {
            @Override
            public void onRealName(int age) {
                MARSDK.getInstance().onResult(29, String.valueOf(age));
            }
        });
    }

    public void onRealNameResult(Constants.RealNameResultType type, int age) {
        Log.d("MARSDK_UniRealName", "channel real name result " + type + ", age " + age);
        // Any positive age counts as verified. An age of 0 or below opens the channel's real-name
        // UI.
        if (age > 0) {
            // The pass is recorded before the rules start, the same as in DefaultRealName.
            StoreUtils.putBoolean(MARSDK.getInstance().getContext(), "SkipRealName", true);
            URNRule.getInstance().startRule(age);
            return;
        }
        // 未实名：打开渠道的实名认证界面
        ChannelSDK.getInstance().showRealNameUI(MARSDK.getInstance().getContext(), new ChannelSDK.RealNameCallback() {
            @Override
            public void onRealName(int age) {
                // The UI's answer returns as 27 to onRealNameResult. If the age is still 0 there,
                // the UI opens again.
                MARSDK.getInstance().onResult(27, String.valueOf(age));
            }
        });
    }
}
