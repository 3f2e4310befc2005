/*
 * Loads a self-rendered TopOn native ad into a big-picture layout and shows the filled
 * ATNativeAdView container over the activity's content. The flow matches the banner class: doInit
 * stores the Activity, doLoad replaces the container and sends the request, and the load callback
 * fills the container through canvasView and setCustomLayout before reporting success. doShow and
 * doHide attach the container and switch its visibility. No bidding revenue is read here, and the
 * layout is built around one media area instead of separate text and icon views.
 */
package com.torlavio.sdk.gg.topon.v2;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.NativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.torlavio.sdk.MARSDK;

import java.util.ArrayList;
import java.util.List;

public class NativeBigAd extends TopOnAdInst {

    // 原生广告
    private ATNativeAdView   mATNativeAdView;
    /**
     * Replaced on every doLoad; the load callback reads the NativeAd from this field.
     */
    private ATNative         atNative;
    private NativeAd         nativeAd;

    /**
     * The Activity captured in doInit. It is needed by ATNative, the container and addContentView,
     * so doInit must come before doLoad and doShow.
     */
    private Activity context;

    @Override
    protected void doInit() {
        super.doInit();
        context = MARSDK.getInstance().getContext();
    }

    @Override
    protected void doLoad(final String id) {
        super.doLoad(id);

        atNative = new ATNative(context, id, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                nativeAd = atNative.getNativeAd();

                if (nativeAd == null) {
                    Log.e("MARSDK-AD", "NativeBigAd: The nativeAd is null.");
                    onLoad(false, null);
                    return;
                }

                // Express (template) ads draw their own view and cannot go into the inflated
                // layout, so they count as a failed load.
                if (nativeAd.isNativeExpress()) {
                    Log.e("MARSDK-AD",
                            "NativeBigAd: This is native template ad.");
                    onLoad(false, null);
                    return;
                }

                // canvasView uses the same SDK Activity that doInit stored; the container is
                // filled before success is reported.
                canvasView(MARSDK.getInstance().getContext());
                // Reported once the container has its content.
                onLoad(true, null);

                onTopOnAdCallBack(genTopOnEvent("mar_native_big_ad"),
                        "ad_load_success");

            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                onLoad(false, adError.toString());
                onTopOnAdCallBack(genTopOnEvent("mar_native_big_ad"),
                        "ad_load_failed");
            }
        });

        if (mATNativeAdView != null) {
            mATNativeAdView.removeAllViews();
            if (mATNativeAdView.getParent() != null) {
                ((ViewGroup) mATNativeAdView.getParent()).removeView(mATNativeAdView);
            }
        }
        // The new container exists before makeAdRequest, so the load callback always fills this
        // instance.
        mATNativeAdView = new ATNativeAdView(context);

        if (atNative == null) {
            onLoad(false, null);
            Log.e("MARSDK-AD", "atNative is null.");
            return;
        }

        atNative.makeAdRequest();
    }

    @Override
    protected void doShow() {
        super.doShow();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Repeat shows skip addContentView. A view set to GONE by doHide is made visible again.
        if (mATNativeAdView.getParent() == null) {
            // Both dimensions are MATCH_PARENT, so the container covers the full content area.
            context.addContentView(mATNativeAdView, params);
        }
        mATNativeAdView.setVisibility(View.VISIBLE);
        onShow(true, null);
        MARSDK.getInstance().onResult(102, "1");
    }

    @Override
    protected void doHide() {
        super.doHide();
        onHide();

        onTopOnAdCallBack(genTopOnEvent("mar_native_big_ad"),
                "ad_hide");

        // Hiding keeps the container attached; only the next doLoad or the dislike callback takes
        // it out of the content view.
        mATNativeAdView.setVisibility(View.GONE);
    }

    // 处理原生广告
    private void canvasView(final Activity context) {
        if (nativeAd == null) {
            Log.e("MARSDK-AD", "nativeAd is null.");
            return;
        }

        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                Log.i("MARSDK-AD", "native ad onAdImpressed:\n"
                        + entity.toString());

                onTopOnAdCallBack(genTopOnEvent(entity, "mar_native_big_ad"),
                        "ad_play");

            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                Log.i("MARSDK-AD", "native ad onAdClicked:\n"
                        + entity.toString());
                // A click hides the ad before the click event is reported.
                hide();
                onTopOnAdCallBack(genTopOnEvent(entity, "mar_native_big_ad"),
                        "ad_click");
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                Log.i("MARSDK-AD", "native ad onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                Log.i("MARSDK-AD", "native ad onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                Log.i("MARSDK-AD", "native ad onAdVideoProgress:" + progress);
            }
        });

        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {

            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo) {
                Log.i("MARSDK-AD", "native ad onAdCloseButtonClick");
                // The passed view is detached after hiding. If that view is the container, the
                // next doShow's parent check adds it back.
                hide();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }

            }
        });

        LayoutInflater inflater = LayoutInflater.from(context);
        // The big-picture layout is found by name at runtime in the app package and is inflated
        // without a root view.
        View selfRenderView = inflater
                .inflate(
                        context.getResources().getIdentifier(
                                "mar_ss_native_bigpic_layout", "layout",
                                context.getPackageName()), null);

        mATNativeAdView.addView(selfRenderView);

        nativeAd.renderAdContainer(mATNativeAdView, selfRenderView);

        ATNativePrepareExInfo atNativePrepareExInfo = new ATNativePrepareExInfo();

        setCustomLayout(selfRenderView, atNativePrepareExInfo,
                nativeAd.getAdMaterial());

        // prepare must run after setCustomLayout, because it uses the media area and click list
        // that setCustomLayout put into the prepare info.
        nativeAd.prepare(mATNativeAdView, atNativePrepareExInfo);
    }

    private int getViewId(String name) {
        return mATNativeAdView.getResources().getIdentifier(name, "id",
                context.getPackageName());
    }

    private View findView(View view, String name) {
        return view.findViewById(getViewId(name));
    }

    private void setCustomLayout(View selfRenderView,
                                  ATNativePrepareExInfo atNativePrepareExInfo, ATNativeMaterial adMaterial) {

        // The close button simply calls hide(); unlike the dislike callback, it does not detach
        // the container.
        View closeBtn = findView(selfRenderView, "mar_bigpic_close_btn");
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        View bg = findView(selfRenderView, "ad_backgrand_container");
        // The container's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) bg.getBackground();
        animationDrawable.start();
        List<View> clickViewList = new ArrayList<>();
        // 根据自己的需求添加可点击的view
        ViewGroup adImgArea = (ViewGroup) findView(selfRenderView, "ad_img_area");
        // The area is emptied first so that it holds only the single media or image view added
        // below.
        adImgArea.removeAllViews();
        // The area's current width is passed in; that width is 0 if the area has not been laid out
        // yet.
        View adMediaView = adMaterial.getAdMediaView(
                adImgArea, adImgArea.getWidth());
        if (adMediaView != null) {
            // A view that already has a parent cannot be added again (addView throws
            // IllegalStateException), so the media view is detached from any earlier parent first.
            if (adMediaView.getParent() != null) {
                ((ViewGroup) adMediaView.getParent()).removeView(adMediaView);
            }

            adImgArea.addView(adMediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

        } else {
            // When the network gives no media view, an ATNativeImageView showing the main image
            // URL fills the area at full width.
            ATNativeImageView imageView = new ATNativeImageView(context);
            imageView.setImage(adMaterial.getMainImageUrl());

            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);

            adImgArea.addView(imageView, params);
        }

        // The whole media area is both the single click target and the main image view, so a tap
        // anywhere on it counts as a click.
        clickViewList.add(adImgArea);
        atNativePrepareExInfo.setMainImageView(adImgArea);

        atNativePrepareExInfo.setClickViewList(clickViewList);
    }

    /**
     * An overload that builds the same media area from a CustomNativeAd, using the same media view
     * or main image fallback, but fills no prepare info and sets no close handler.
     */
    private void setCustomLayout(View selfRenderView, CustomNativeAd customNativeAd) {

        View bg = findView(selfRenderView, "ad_backgrand_container");
        AnimationDrawable animationDrawable = (AnimationDrawable) bg.getBackground();
        animationDrawable.start();
        ViewGroup adImgArea = (ViewGroup) findView(selfRenderView, "ad_img_area");
        // 广告图片
        adImgArea.removeAllViews();
        View adMediaView = customNativeAd.getAdMediaView(
                adImgArea, adImgArea.getWidth());
        if (adMediaView != null) {
            if (adMediaView.getParent() != null) {
                ((ViewGroup) adMediaView.getParent()).removeView(adMediaView);
            }

            adImgArea.addView(adMediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

        } else {
            ATNativeImageView imageView = new ATNativeImageView(context);
            imageView.setImage(customNativeAd.getMainImageUrl());

            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);

            adImgArea.addView(imageView, params);
        }
    }
}
