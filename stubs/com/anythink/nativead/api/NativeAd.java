/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.torlavio.stub.AdFill;

/** A self-rendered ad with a plain creative; prepare wires the click views and reports the impression once the view is on a window. */
public class NativeAd {
    private final ATAdInfo info;
    private final ATNativeMaterial material;
    private ATNativeEventListener eventListener;

    NativeAd(final Context context, ATAdInfo info) {
        this.info = info;
        final View media = AdFill.creative(context, "Native ad");
        this.material = new ATNativeMaterial() {
            public String getTitle() {
                return "Ad title";
            }

            public String getDescriptionText() {
                return "Ad description";
            }

            public String getIconImageUrl() {
                return null;
            }

            public String getMainImageUrl() {
                return null;
            }

            public String getCallToActionText() {
                return "查看";
            }

            public Bitmap getAdLogo() {
                return null;
            }

            public View getAdMediaView(ViewGroup parent, int width) {
                return media;
            }
        };
    }

    /**
     * This always gives false here, so every ad takes the self-render path; the TopOn SDK gives
     * true for template (express) ads.
     */
    public boolean isNativeExpress() {
        return false;
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * The listener is dropped, so onAdCloseButtonClick is never called here; the TopOn SDK calls
     * it when the ad's close button is tapped.
     */
    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
    }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        if (selfRenderView.getParent() == null) {
            view.addView(selfRenderView);
        }
    }

    public void prepare(final ATNativeAdView view, ATNativePrepareExInfo prepareInfo) {
        for (View clickView : prepareInfo.getClickViewList()) {
            clickView.setOnClickListener(v -> eventListener.onAdClicked(view, info));
        }
        if (view.isAttachedToWindow()) {
            eventListener.onAdImpressed(view, info);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) {
                view.removeOnAttachStateChangeListener(this);
                eventListener.onAdImpressed(view, info);
            }

            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
