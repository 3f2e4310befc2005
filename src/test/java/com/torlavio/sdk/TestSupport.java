/*
 * Shared test scaffolding. reset wipes SDK singletons, stub state and recorded results, and starts
 * one SDKServer driven by a settable clock. startGame or host then bring up an SDK context whose
 * listener records results into results. Server replies arrive on OkHttp threads, so tests drive
 * the Robolectric main looper with idle, advance and waitFor, and settle drains pending real-name
 * calls in teardown. The reflection helpers get and set reach private fields, and text and
 * dialogWith let tests assert on what is on screen.
 */
package com.torlavio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlavio.example.GameActivity;
import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.gg.topon.v2.TopOnAdCtrl;
import com.torlavio.sdk.realname.rule.URNRule;
import com.torlavio.sdk.verify.UToken;
import com.torlavio.stub.AdFill;
import com.torlavio.stub.Analytics;
import com.torlavio.stub.SDKServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as the example game does, with the SDK server stand-in on this machine, and
 * gives the tests a clean SDK each time.
 */
public class TestSupport {
    /** The server's clock, set by each test; Saturday 20:30 in Beijing unless a test says otherwise. */
    public static final TestClock clock = new TestClock();
    /**
     * Started on the first reset and not stopped here, so later tests reuse the same port and
     * data.
     */
    private static SDKServer server;
    /**
     * Each onResult and onPayResult from the recorder, as "code:msg" or "pay code:msg"; reset
     * clears it.
     */
    public static final List<String> results = new ArrayList<>();

    /**
     * A clock whose instant tests set directly; now is volatile so that the server's threads see
     * each change.
     */
    public static class TestClock extends Clock {
        public volatile Instant now;

        public ZoneId getZone() {
            return ZoneOffset.UTC;
        }

        /**
         * withZone freezes the current instant, so the returned clock does not follow later
         * changes to now.
         */
        public Clock withZone(ZoneId zone) {
            return Clock.fixed(now, zone);
        }

        public Instant instant() {
            return now;
        }
    }

    /**
     * Converts a local Beijing time to an instant: 2026-12-12T20:30:00 becomes 12:30 UTC.
     */
    public static void setBeijingTime(String isoLocal) {
        clock.now = java.time.LocalDateTime.parse(isoLocal).atZone(ZoneId.of("Asia/Shanghai")).toInstant();
    }

    /** Lets the real-name requests still in flight answer, so that nothing reaches the next test. */
    public static void settle() throws Exception {
        // Reads RNRequest's private static client so its dispatcher can be polled.
        okhttp3.OkHttpClient client = get(com.torlavio.sdk.realname.protocol.base.RNRequest.class, null, "client");
        // Waits until no call is running or queued; each poll also runs the main looper.
        waitFor(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        // The short sleep and the final idle run any main-thread work that the last callbacks
        // posted.
        Thread.sleep(50);
        idle();
    }

    /** Clears every singleton and stand-in, and starts the server once. */
    public static void reset() throws Exception {
        // Dismisses dialogs left from an earlier test, so dialogWith, which checks isShowing,
        // finds only this test's dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Stops the rule's local timer only when an instance exists, before its singleton field is
        // cleared below.
        if (get(URNRule.class, null, "instance") != null) {
            URNRule.getInstance().stopLocalTime();
        }
        // Nulls the static instance field of each listed class, so the next test does not reach
        // the old objects through them.
        for (String name : new String[]{"com.torlavio.sdk.MARSDK", "com.torlavio.sdk.realname.core.URNPlatform",
                "com.torlavio.sdk.realname.rule.URNRule", "com.torlavio.sdk.plugin.MARPay",
                "com.torlavio.sdk.gg.control.MggControl", "com.torlavio.sdk.platform.MARPlatform",
                "com.torlavio.sdk.realname.api.DefaultRealName", "com.torlavio.sdk.realname.api.ChannelRealName",
                "com.torlavio.stub.ChannelSDK"}) {
            set(Class.forName(name), null, "instance", null);
        }
        set(com.torlavio.sdk.permission.MARNetworkDialog.class, null, "showing", null);
        com.torlavio.sdk.gg.topon.SplashAdActivity.inst = null;
        // TopOnAdCtrl.Inst() keeps its object, so every instance field of a fresh object, up the
        // class chain to Object, is copied onto it instead; references already held to Inst(),
        // such as a test's ctrl field, stay current.
        TopOnAdCtrl fresh = new TopOnAdCtrl();
        for (Class<?> c = TopOnAdCtrl.class; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(TopOnAdCtrl.Inst(), f.get(fresh));
                }
            }
        }
        AdFill.reset();
        Analytics.clear();
        results.clear();
        setBeijingTime("2026-12-12T20:30:00");
        // The server starts only on the first reset and shares clock with every later test.
        if (server == null) {
            server = new SDKServer(SDKServer.DEFAULT_PORT, Paths.get("stubs/data"), clock);
            server.start();
        }
    }

    /** The example game, started as a launcher starts it. */
    public static ActivityController<GameActivity> gameController;

    /**
     * Builds the example game through create, start and resume, then swaps in the recording
     * listener and runs pending main-thread work.
     */
    public static GameActivity startGame() {
        gameController = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = gameController.get();
        // Results sent during setup, before this line, do not reach the recorder.
        MARSDK.getInstance().setSDKListener(recorder);
        idle();
        return game;
    }

    /**
     * A host activity with the shipped settings changed by overrides, as MARSDK.init would hold
     * them; the test starts the plugins it needs.
     */
    public static Activity host(Map<String, String> overrides) throws Exception {
        // Writing MARSDK's private fields directly skips its init.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        set(MARSDK.class, MARSDK.getInstance(), "context", activity);
        set(MARSDK.class, MARSDK.getInstance(), "application", activity.getApplication());
        set(MARSDK.class, MARSDK.getInstance(), "sdkParams", params(overrides));
        MARSDK.getInstance().setSDKListener(recorder);
        return activity;
    }

    /**
     * Loads the shipped mar_sdk_config.properties from the app assets as UTF-8, so non-ASCII
     * values read correctly.
     */
    public static SDKParams params(Map<String, String> overrides) throws Exception {
        Properties props = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("mar_sdk_config.properties")) {
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        // Overrides replace shipped values that have the same key and add any new keys.
        props.putAll(overrides);
        return new SDKParams(props);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (answers from the server come on other threads). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (true) {
            // The condition is checked after each idle, so main-thread work posted by background
            // threads runs before the check; the deadline is tested only afterwards.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            Thread.sleep(20);
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 5000);
    }

    /**
     * Sets Robolectric's active network to a connected Wi-Fi info, or to none when off.
     */
    public static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** The showing dialog whose text holds the given text, or null. */
    public static Dialog dialogWith(String part) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Skips dialogs already dismissed and matches by substring over all visible text.
            if (dialog.isShowing() && text(dialog.getWindow().getDecorView()).contains(part)) {
                return dialog;
            }
        }
        return null;
    }

    /** All text shown in a view tree. */
    public static String text(View view) {
        // A TextView, buttons included, counts as a leaf and ends with a newline, so a lone label
        // reads "Banner ad\n".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only VISIBLE children count, so GONE or INVISIBLE views drop out of the text.
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    all.append(text(group.getChildAt(i)));
                }
            }
        }
        return all.toString();
    }

    /** A valid ID card number for a birth date (yyyyMMdd). */
    public static String idCard(String birth) {
        // The fixed six-digit prefix, the birth date and 123 make the 17 body digits.
        String body = "110101" + birth + "123";
        // Each body digit is multiplied by its weight, and the sum mod 11 indexes 10X98765432: a
        // remainder of 2 gives X and a remainder of 0 gives 1.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /**
     * Reads a field declared on exactly that class, a static one when target is null; the cast is
     * unchecked, so a wrong type fails only where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<?> c, Object target, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    public static void set(Class<?> c, Object target, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Records result and pay callbacks into results and ignores login, account, auth and redeem
     * callbacks.
     */
    private static final IMARSDKListener recorder = new IMARSDKListener() {
        public void onResult(int code, String msg) {
            results.add(code + ":" + msg);
        }

        public void onPayResult(int code, String msg) {
            results.add("pay " + code + ":" + msg);
        }

        public void onLoginResult(String data) {
        }

        public void onSwitchAccount(String data) {
        }

        public void onLogout() {
        }

        public void onAuthResult(UToken authResult) {
        }

        public void onRedeemResult(String data) {
        }
    };
}
