/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class ATSDK {
    private static final String TAG = "ATSDK-stub";

    public static void setNetworkLogDebug(boolean debug) {
        Log.d(TAG, "setNetworkLogDebug " + debug);
    }

    public static void integrationChecking(Context context) {
        Log.d(TAG, "integrationChecking");
    }

    public static void initCustomMap(Map<String, Object> customMap) {
        Log.d(TAG, "initCustomMap " + customMap);
    }

    public static void setChannel(String channel) {
        Log.d(TAG, "setChannel " + channel);
    }

    public static void setSubChannel(String subChannel) {
        Log.d(TAG, "setSubChannel " + subChannel);
    }

    /**
     * Only logs; TopOn initializes its SDK here.
     */
    public static void init(Context context, String appId, String appKey) {
        Log.d(TAG, "init " + appId);
    }
}
