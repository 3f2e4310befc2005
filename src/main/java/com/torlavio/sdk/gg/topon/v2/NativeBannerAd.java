/*
 * Loads a self-rendered TopOn native ad, fills a banner layout looked up by name, and puts the
 * filled ATNativeAdView container on the activity's content view when shown. doInit must run
 * first, because the Activity it stores is used by doLoad, doShow and the resource lookups. doLoad
 * replaces the container and starts a request; the load callback checks the ad, records bidding
 * revenue, and fills the container through canvasView and setCustomLayout. doShow and doHide then
 * only attach the shared container and switch its visibility. An ad click, the layout's close
 * button and the dislike callback all go through hide().
 */
package com.torlavio.sdk.gg.topon.v2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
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
import com.bumptech.glide.Glide;
import com.torlavio.sdk.MARSDK;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAd extends TopOnAdInst {

    // 原生广告
    private ATNativeAdView   mATNativeAdView;
    /**
     * Created again on every doLoad; the load callback reads the loaded NativeAd back from this
     * field.
     */
    private ATNative         atNative;
    private NativeAd         nativeAd;

    /**
     * Set in doInit. doLoad passes it to ATNative and the container, and doShow adds the container
     * to its content view, so a null value here fails both.
     */
    private Activity context;
    /**
     * Publisher revenue of the last bidding load; 0 when that load reported none.
     */
    private double   mAdRevenue = 0.0;

    @Override
    protected void doInit() {
        super.doInit();
        context = MARSDK.getInstance().getContext();
    }

    @Override
    protected void doLoad(final String id) {
        super.doLoad(id);

        // The listener fires only after makeAdRequest below, and by then mATNativeAdView has
        // already been replaced, so canvasView fills the new container and not the old one.
        atNative = new ATNative(context, id, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                nativeAd = atNative.getNativeAd();

                if (nativeAd == null) {
                    Log.e("MARSDK-AD", "NativeBannerAd: The nativeAd is null.");
                    onLoad(false, null);
                    return;
                }

                // Template (express) ads draw their own view, but this class only renders into its
                // own inflated layout, so such a load is reported as a failure.
                if (nativeAd.isNativeExpress()) {
                    Log.e("MARSDK-AD",
                            "NativeBannerAd: This is native template ad.");
                    onLoad(false, null);
                    return;
                }

                // The revenue is reset first so that a value from an earlier load is not reused.
                // It is then read through checkAdStatus, then the top ad info, then the publisher
                // revenue, with a null check at each step; if any step is null, mAdRevenue stays
                // 0.
                if (isBidding) {
                    mAdRevenue = 0.0;
                    if (null != atNative
                            && null != atNative.checkAdStatus()) {
                        ATAdStatusInfo adStatusInfo = atNative
                                .checkAdStatus();
                        if (null != adStatusInfo.getATTopAdInfo()) {
                            ATAdInfo atAdInfo = adStatusInfo
                                    .getATTopAdInfo();
                            if (null != atAdInfo) {
                                mAdRevenue = atAdInfo
                                        .getPublisherRevenue();
                                setRevenue(mAdRevenue);
                                Log.d("MARSDK-AD", "nativeBanner AdRevenue: "
                                        + mAdRevenue);
                            }
                        }
                    }
                    // With bidding on, revenue is never reported as zero. A missing or zero price
                    // becomes 0.001 so the unit still has a positive value.
                    if (mAdRevenue == 0) {
                        setRevenue(0.001);
                    }
                }

                // The container must be filled and prepared before onLoad(true) so that a show
                // triggered by the success report finds content.
                canvasView(MARSDK.getInstance().getContext());
                // Reported once the revenue is set and the view is rendered.
                onLoad(true, null);

                onTopOnAdCallBack(genTopOnEvent("mar_native_banner_ad"),
                        "ad_load_success");

            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // The error's toString text is the failure message passed on.
                onLoad(false, adError.toString());
                onTopOnAdCallBack(genTopOnEvent("mar_native_banner_ad"),
                        "ad_load_failed");
            }
        });

        // The old container is emptied and taken out of the content view before it is replaced;
        // doShow adds the new container.
        if (mATNativeAdView != null) {
            mATNativeAdView.removeAllViews();
            if (mATNativeAdView.getParent() != null) {
                ((ViewGroup) mATNativeAdView.getParent()).removeView(mATNativeAdView);
            }
        }
        // The fresh container is created before makeAdRequest, so canvasView always has an empty
        // container to fill.
        mATNativeAdView = new ATNativeAdView(context);

        if (atNative == null) {
            onLoad(false, null);
            Log.e("MARSDK-AD", "atNative is null.");
            return;
        }

        // Returns at once; the result comes back through the listener above.
        atNative.makeAdRequest();
    }

    @Override
    protected void doShow() {
        super.doShow();
        // Both width and height are MATCH_PARENT, so the container spans the whole content area
        // and its inflated layout places the banner inside it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // This check stops a second addContentView on repeated shows. A view hidden by doHide is
        // made visible again.
        if (mATNativeAdView.getParent() == null) {
            context.addContentView(mATNativeAdView, params);
        }
        mATNativeAdView.setVisibility(View.VISIBLE);
        // Success is reported as soon as the container is visible; the actual impression comes
        // later through onAdImpressed.
        onShow(true, null);
        MARSDK.getInstance().onResult(102, "1");
    }

    @Override
    protected void doHide() {
        super.doHide();
        // onHide is reported even when the ad was never shown, because nothing here checks the
        // current visibility first.
        onHide();

        onTopOnAdCallBack(genTopOnEvent("mar_native_banner_ad"),
                "ad_hide");

        // Hiding only sets the view to GONE. The view stays in the content hierarchy until the next
        // load takes it out.
        mATNativeAdView.setVisibility(View.GONE);
    }

    // 处理原生广告
    private void canvasView(final Activity context) {
        // Guards against a null ad; doLoad's callback has already checked this, so the guard only
        // matters for other callers.
        if (nativeAd == null) {
            Log.e("MARSDK-AD", "nativeAd is null.");
            return;
        }
        // The listeners are set before prepare so that no impression or click from the prepared
        // views is missed.
        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                Log.i("MARSDK-AD", "native ad onAdImpressed:\n"
                        + entity.toString());

                onTopOnAdCallBack(genTopOnEvent(entity, "mar_native_banner_ad"),
                        "ad_play");
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                Log.i("MARSDK-AD", "native ad onAdClicked:\n"
                        + entity.toString());
                // A click hides the banner first and then reports the click event with the clicked
                // ad's info.
                hide();

                onTopOnAdCallBack(genTopOnEvent(entity, "mar_native_banner_ad"),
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

        // The close callback hides the ad and detaches the given view. If that view is the
        // container, its parent is now null, so the next doShow adds it to the content view again.
        nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {

            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo) {
                Log.i("MARSDK-AD", "native ad onAdCloseButtonClick");
                hide();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }

            }
        });

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout id is found by name in the app package at runtime. The view is inflated with
        // no root, so the container decides its layout params when the view is added.
        View selfRenderView = inflater
                .inflate(
                        context.getResources().getIdentifier(
                                "mar_ss_native_banner_layout", "layout",
                                context.getPackageName()), null);

        // Order matters: the view goes into the container, then renderAdContainer, then
        // setCustomLayout fills the prepare info, and only then prepare registers the views.
        mATNativeAdView.addView(selfRenderView);

        nativeAd.renderAdContainer(mATNativeAdView, selfRenderView);

        ATNativePrepareExInfo atNativePrepareExInfo = new ATNativePrepareExInfo();

        setCustomLayout(selfRenderView, atNativePrepareExInfo,
                nativeAd.getAdMaterial());

        nativeAd.prepare(mATNativeAdView, atNativePrepareExInfo);
    }

    /**
     * Resolves a view id by name in the app package; the result is 0 when no such id exists.
     */
    private int getViewId(String name) {
        return mATNativeAdView.getResources().getIdentifier(name, "id",
                context.getPackageName());
    }

    private int getMipmapId(String name) {
        return mATNativeAdView.getResources().getIdentifier(name, "mipmap",
                context.getPackageName());
    }

    private View findView(View view, String name) {
        return view.findViewById(getViewId(name));
    }

    private void setCustomLayout(View selfRenderView,
                                  ATNativePrepareExInfo atNativePrepareExInfo, ATNativeMaterial adMaterial) {
        // Every one of these ids must exist in the banner layout. A missing id gives null, and the
        // calls below on that view then throw.
        TextView title = (TextView) findView(selfRenderView, "mar_banner_title");
        TextView desc = (TextView) findView(selfRenderView, "mar_banner_desc");
        ImageView ad_logo = (ImageView) findView(selfRenderView, "mar_banner_logo");
        ImageView imageView = (ImageView) findView(selfRenderView, "mar_banner_img");
        View closeBtn = findView(selfRenderView, "mar_banner_close");
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        View streamer = findView(selfRenderView, "mar_banner_streamer");
        // The streamer's background must be an AnimationDrawable; any other background makes this
        // cast throw.
        AnimationDrawable animationDrawable = (AnimationDrawable) streamer.getBackground();
        animationDrawable.start();
        List<View> clickViewList = new ArrayList<>();
        // 根据自己的需求添加可点击的view

        if (adMaterial.getTitle() != null) {
            title.setText(adMaterial.getTitle());
        }

        if (adMaterial.getDescriptionText() != null) {
            desc.setText(adMaterial.getDescriptionText());
        }

        // The icon URL takes priority, and the main image is used only when there is no icon. Both
        // go into the same mar_banner_img view, with the mar_banner_logo mipmap used as the
        // fallback.
        if (adMaterial.getIconImageUrl() != null) {
            loadImage(context, adMaterial.getIconImageUrl(), imageView, getMipmapId("mar_banner_logo"));
        } else if (adMaterial.getMainImageUrl() != null) {
            loadImage(context, adMaterial.getMainImageUrl(), imageView, getMipmapId("mar_banner_logo"));
        }

        if (adMaterial.getAdLogo() != null) {
            loadImage(context, adMaterial.getAdLogo(), ad_logo, getMipmapId("mar_banner_logo"));
        }

        // Each view is both added to the clickable list and registered with its role, so taps on
        // the title, description, logo or image all count as ad clicks.
        clickViewList.add(title);
        atNativePrepareExInfo.setTitleView(title);

        clickViewList.add(desc);
        atNativePrepareExInfo.setDescView(desc);

        clickViewList.add(ad_logo);
        atNativePrepareExInfo.setAdLogoView(ad_logo);

        clickViewList.add(imageView);
        atNativePrepareExInfo.setIconView(imageView);

        atNativePrepareExInfo.setClickViewList(clickViewList);
    }

    /**
     * An overload that fills the same title, description, icon and logo views from a
     * CustomNativeAd and starts the streamer animation. Unlike the material version, it sets text
     * even when the text is null and prepares no click info.
     */
    private void setCustomLayout(View selfRenderView, CustomNativeAd customNativeAd) {
        TextView title = (TextView) findView(selfRenderView, "mar_banner_title");
        title.setText(customNativeAd.getTitle());

        TextView desc = (TextView) findView(selfRenderView, "mar_banner_desc");
        desc.setText(customNativeAd.getDescriptionText());

        ImageView icon = (ImageView) findView(selfRenderView, "mar_banner_img");
        if (customNativeAd.getIconImageUrl() != null) {
            loadImage(context, customNativeAd.getIconImageUrl(), icon, getMipmapId("mar_banner_logo"));
        }

        ImageView ad_logo = (ImageView) findView(selfRenderView, "mar_banner_logo");
        if (customNativeAd.getAdLogo() != null) {
            loadImage(context, customNativeAd.getAdLogo(), ad_logo, getMipmapId("mar_banner_logo"));
        }

        View streamer = findView(selfRenderView, "mar_banner_streamer");
        AnimationDrawable animationDrawable = (AnimationDrawable) streamer.getBackground();
        animationDrawable.start();

        ATNativeImageView ad_media = new ATNativeImageView(context);
        ad_media.setImage(customNativeAd.getMainImageUrl());
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ad_media.setLayoutParams(params);
    }

    /**
     * Use Glide to load images.
     */
    private void loadImage(Activity activity, String url, ImageView imageView, int errorDrawableRes) {
        // The same drawable serves as the placeholder while the image loads and as the error image
        // if loading fails, so the view is never left blank.
        Glide.with(activity).load(url).error(errorDrawableRes).placeholder(errorDrawableRes).into(imageView);
    }

    private void loadImage(Activity activity, Bitmap bitmap, ImageView imageView, int errorDrawableRes) {
        Glide.with(activity).load(bitmap).error(errorDrawableRes).placeholder(errorDrawableRes).into(imageView);
    }
}
