/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.torlavio.stub.AdFill;

/** Shows a full-screen view with a close button; a shown ad is used up. */
public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdInfo info;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdFill.request(placementId, new AdFill.Callback() {
            @Override
            public void onFill(ATAdInfo adInfo) {
                info = adInfo;
                listener.onInterstitialAdLoaded();
            }

            @Override
            public void onNoFill(AdError error) {
                listener.onInterstitialAdLoadFail(error);
            }
        });
    }

    public boolean isAdReady() {
        return info != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(info);
    }

    /**
     * This stub never fires the video start, end or error callbacks TopOn gives video ads.
     */
    public void show(Activity activity) {
        final ATAdInfo shown = info;
        info = null;
        AdFill.showFullScreen(activity, "Interstitial ad", v -> listener.onInterstitialAdClicked(shown),
                () -> listener.onInterstitialAdClose(shown));
        listener.onInterstitialAdShow(shown);
    }
}
