/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.banner.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.torlavio.stub.AdFill;

import java.util.Map;

/** Fills itself with the creative on load and reports a show once it is on screen. */
public class ATBannerView extends FrameLayout {
    private String placementId;
    private Map<String, Object> localExtra;
    private ATBannerListener listener;
    private ATAdInfo info;
    private boolean shown;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // The fill comes from the test helper AdFill, keyed by placement ID, not from a network
        // request as in the TopOn SDK.
        AdFill.request(placementId, new AdFill.Callback() {
            @Override
            public void onFill(ATAdInfo adInfo) {
                info = adInfo;
                View creative = AdFill.creative(getContext(), "Banner ad");
                creative.setOnClickListener(v -> listener.onBannerClicked(info));
                int height = localExtra != null && localExtra.get("key_height") != null ? (Integer) localExtra.get("key_height") : -2;
                addView(creative, new LayoutParams(-1, height));
                listener.onBannerLoaded();
                if (isAttachedToWindow()) {
                    reportShow();
                }
            }

            @Override
            public void onNoFill(AdError error) {
                listener.onBannerFailed(error);
            }
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(info);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (info != null) {
            reportShow();
        }
    }

    private void reportShow() {
        if (!shown) {
            shown = true;
            listener.onBannerShow(info);
        }
    }
}
