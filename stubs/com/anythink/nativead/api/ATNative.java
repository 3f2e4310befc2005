/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.torlavio.stub.AdFill;

import java.util.Map;

public class ATNative {
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd nativeAd;
    private ATAdInfo info;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * The map is dropped here, whereas the TopOn SDK passes these local extras into the ad
     * request.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void makeAdRequest() {
        AdFill.request(placementId, new AdFill.Callback() {
            @Override
            public void onFill(ATAdInfo adInfo) {
                info = adInfo;
                nativeAd = new NativeAd(context, adInfo);
                listener.onNativeAdLoaded();
            }

            @Override
            public void onNoFill(AdError error) {
                listener.onNativeAdLoadFail(error);
            }
        });
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(info);
    }
}
