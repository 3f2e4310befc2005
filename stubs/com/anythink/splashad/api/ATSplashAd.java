/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.torlavio.stub.AdFill;

/** Shows in the given container and dismisses after its countdown or a click. */
public class ATSplashAd {
    private static final int COUNTDOWN_MS = 5000;
    private final String placementId;
    private final ATMediationRequestInfo requestInfo;
    private final ATSplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATAdInfo info;
    private boolean dismissed;

    /**
     * context and fetchAdTimeout are ignored, so onAdLoadTimeout is never called and onAdLoaded
     * always gets false; the TopOn SDK treats fetchAdTimeout as the load time limit.
     */
    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo requestInfo, ATSplashAdListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.requestInfo = requestInfo;
        this.listener = listener;
    }

    public ATMediationRequestInfo getMediationRequestInfo() {
        return requestInfo;
    }

    public void loadAd() {
        AdFill.request(placementId, new AdFill.Callback() {
            @Override
            public void onFill(ATAdInfo adInfo) {
                info = adInfo;
                listener.onAdLoaded(false);
            }

            @Override
            public void onNoFill(AdError error) {
                listener.onNoAdError(error);
            }
        });
    }

    public boolean isAdReady() {
        return info != null && !dismissed;
    }

    public void show(Activity activity, ViewGroup container) {
        View creative = AdFill.creative(activity, "Splash ad");
        creative.setOnClickListener(v -> {
            listener.onAdClick(info);
            dismiss();
        });
        container.addView(creative, new ViewGroup.LayoutParams(-1, -1));
        listener.onAdShow(info);
        handler.postDelayed(this::dismiss, COUNTDOWN_MS);
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        }
    }
}
