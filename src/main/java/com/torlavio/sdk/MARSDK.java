/*
 * Holds the SDK's process-wide state in one lazily created instance: the host activity and
 * application, the settings loaded from the assets, and two registries. init must run first,
 * because the getters and the pay and real-name plugins read the activity and settings it stores.
 * Plugins register listeners and activity callbacks, and the game's lifecycle calls and the
 * plugins' results then fan out to every registered entry in order of registration.
 */
package com.torlavio.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.torlavio.sdk.base.IActivityCallback;
import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.gg.topon.v2.TopOnAdCtrl;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.realname.core.URNPlatform;
import com.torlavio.sdk.verify.UToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The SDK's entry: the game calls init from its activity and forwards the activity's pause and
 * resume; the plugins hand their results to every listener set here.
 */
public class MARSDK {
    private static final String TAG = "MARSDK";
    private static final String CONFIG_FILE = "mar_sdk_config.properties";
    private static MARSDK instance;

    private Application application;
    private Activity context;
    private SDKParams sdkParams;
    /**
     * Duplicates are kept, so a listener that is set twice is called twice for each result.
     */
    private final List<IMARSDKListener> listeners = new ArrayList<>();
    private final List<IActivityCallback> activityCallbacks = new ArrayList<>();
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public static MARSDK getInstance() {
        if (instance == null) {
            instance = new MARSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.context = activity;
        this.application = activity.getApplication();
        Properties props = new Properties();
        // The file is read as UTF-8 rather than Properties' default ISO-8859-1, so non-Latin
        // values in it are kept intact.
        try (Reader reader = new InputStreamReader(activity.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            // A missing or unreadable file is only logged. The settings below then hold no keys,
            // so getInt gives 0 and getBoolean gives null for every key.
            Log.e(TAG, "load " + CONFIG_FILE + " failed: " + e);
        }
        this.sdkParams = new SDKParams(props);

        // Order matters: the ad controller reads its IDs from sdkParams before it initializes.
        TopOnAdCtrl.Inst().parseParams(sdkParams);
        TopOnAdCtrl.Inst().init();
        URNPlatform.getInstance().init();
    }

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public int getGameType() {
        return sdkParams.getInt("MAR_GAME_TYPE");
    }

    public void setSDKListener(IMARSDKListener listener) {
        listeners.add(listener);
    }

    public void setActivityCallback(IActivityCallback callback) {
        activityCallbacks.add(callback);
    }

    public void onResult(int code, String msg) {
        Log.d(TAG, "onResult " + code + ": " + msg);
        // Iterates over a copy, so a listener that sets another listener while handling a result
        // does not break the loop.
        for (IMARSDKListener listener : new ArrayList<>(listeners)) {
            listener.onResult(code, msg);
        }
    }

    public void onAuthResult(UToken token) {
        for (IMARSDKListener listener : new ArrayList<>(listeners)) {
            listener.onAuthResult(token);
        }
    }

    public void onPayResult(int code, String msg) {
        Log.d(TAG, "onPayResult " + code + ": " + msg);
        for (IMARSDKListener listener : new ArrayList<>(listeners)) {
            listener.onPayResult(code, msg);
        }
    }

    public void onPause() {
        for (IActivityCallback callback : new ArrayList<>(activityCallbacks)) {
            callback.onPause();
        }
    }

    public void onResume() {
        for (IActivityCallback callback : new ArrayList<>(activityCallbacks)) {
            callback.onResume();
        }
    }

    /**
     * On the main thread the task runs at once, so its effects are visible when this returns. From
     * any other thread it is queued to the main looper and runs later.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainThreadHandler.post(runnable);
        }
    }
}
