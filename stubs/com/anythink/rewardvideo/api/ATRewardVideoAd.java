/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.torlavio.stub.AdFill;

/** Shows a full-screen view with a close button; the reward comes once the play time has run. */
public class ATRewardVideoAd {
    public static final int PLAY_TIME_MS = 15000;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;
    private ATAdInfo info;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdFill.request(placementId, new AdFill.Callback() {
            @Override
            public void onFill(ATAdInfo adInfo) {
                info = adInfo;
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onNoFill(AdError error) {
                listener.onRewardedVideoAdFailed(error);
            }
        });
    }

    public boolean isAdReady() {
        return info != null;
    }

    /**
     * onRewardedVideoAdPlayFailed is never called here, whereas the TopOn SDK uses it to report a
     * play that fails.
     */
    public void show(Activity activity) {
        final ATAdInfo shown = info;
        info = null;
        final Runnable played = () -> {
            listener.onReward(shown);
            listener.onRewardedVideoAdPlayEnd(shown);
        };
        handler.postDelayed(played, PLAY_TIME_MS);
        AdFill.showFullScreen(activity, "Reward video", v -> listener.onRewardedVideoAdPlayClicked(shown), () -> {
            handler.removeCallbacks(played);
            listener.onRewardedVideoAdClosed(shown);
        });
        listener.onRewardedVideoAdPlayStart(shown);
    }
}
