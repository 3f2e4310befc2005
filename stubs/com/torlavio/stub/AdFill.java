/*
 * Stand-in support for the ad network stand-ins in com.anythink (the TopOn SDK is not served by
 * any registry here): a request fills after a main-thread post with a plain creative, unless a
 * test set that placement to no fill; ecpm and revenue are what a test set (0 by default).
 */
package com.torlavio.stub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdFill {
    private static final Set<String> noFill = new HashSet<>();
    private static final Map<String, double[]> prices = new HashMap<>();

    public interface Callback {
        void onFill(ATAdInfo info);

        void onNoFill(AdError error);
    }

    public static void setNoFill(String placementId, boolean on) {
        if (on) {
            noFill.add(placementId);
        } else {
            noFill.remove(placementId);
        }
    }

    public static void setPrice(String placementId, double ecpm, double revenue) {
        prices.put(placementId, new double[]{ecpm, revenue});
    }

    public static void reset() {
        noFill.clear();
        prices.clear();
    }

    public static void request(final String placementId, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill.contains(placementId)) {
                callback.onNoFill(new AdError("no fill for " + placementId));
                return;
            }
            double[] price = prices.containsKey(placementId) ? prices.get(placementId) : new double[2];
            callback.onFill(new ATAdInfo(placementId, price[0], price[1]));
        });
    }

    /** The plain creative: a coloured panel with a word on it. */
    public static TextView creative(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(96);
        return view;
    }

    /** A full-screen ad over the activity, with a close button that removes it. */
    public static View showFullScreen(Activity activity, String text, View.OnClickListener onClick, final Runnable onClose) {
        final FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.BLACK);
        TextView creative = creative(activity, text);
        creative.setOnClickListener(onClick);
        layer.addView(creative, new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(v -> {
            ((ViewGroup) layer.getParent()).removeView(layer);
            onClose.run();
        });
        layer.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        activity.addContentView(layer, new ViewGroup.LayoutParams(-1, -1));
        return layer;
    }
}
