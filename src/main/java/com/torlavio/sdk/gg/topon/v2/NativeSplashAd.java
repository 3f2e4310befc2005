/*
 * Shows a TopOn self-rendered native ad as a full-screen splash overlay that closes itself after a
 * five-second countdown. doLoad requests an ad sized to the screen and creates an empty
 * ATNativeAdView. When the ad arrives, canvasView inflates the app's own splash layout into that
 * view and binds the ad material to it; only then is success reported. doShow attaches the view to
 * the activity and starts a one-second Handler tick that updates the close button label and calls
 * hide() when time runs out. A click, the dislike button, the close button or the countdown all
 * end in hide(), and doHide stops the tick and detaches the view.
 */
package com.torlavio.sdk.gg.topon.v2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.bumptech.glide.Glide;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.utils.GUtils;
import com.torlavio.sdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeSplashAd extends TopOnAdInst {
    private Activity context;
    private ATNative atNative;
    private ATNativeAdView atNativeAdView;
    private NativeAd nativeAd;
    /**
     * Seconds left on the countdown, shared between doShow, which resets it, and the runnable,
     * which decrements it; only its value at each tick matters.
     */
    private int count = 5;
    /**
     * Set only once canvasView has built a view, so it stays null until a load succeeds; the
     * runnable checks for null before updating its label.
     */
    private TextView closeBtn;

    @Override
    protected void doInit() {
        super.doInit();
        // This Activity is used to build the request, the ad view and the layout, and doShow
        // attaches to it, so doInit must run before doLoad.
        context = MARSDK.getInstance().getContext();
    }

    @Override
    protected void doLoad(String placementName) {
        super.doLoad(placementName);

        // A new ATNative is created for each load, and the callbacks read the field rather than a
        // local, so they always see the latest request.
        atNative = new ATNative(context, placementName, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                nativeAd = atNative.getNativeAd();
                if (nativeAd == null) {
                    Log.e("MARSDK-AD", "NativeSplashAd: The nativeAd is null.");
                    onLoad(false, null);
                    return;
                }
                // Template ads are rejected because this class only fills its own layout from the
                // raw material fields.
                if (nativeAd.isNativeExpress()) {
                    Log.e("MARSDK-AD", "NativeSplashAd: This is native template ad.");
                    onLoad(false, null);
                    return;
                }

                // The ad view this renders into is created further down, synchronously, before
                // makeAdRequest, so it already exists when this callback runs.
                canvasView(MARSDK.getInstance().getContext());
                // Success is reported once the view is built.
                onLoad(true, null);
                onTopOnAdCallBack(genTopOnEvent("mar_native_splash_ad"), "ad_load_success");
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                onLoad(false, adError.toString());
                onTopOnAdCallBack(genTopOnEvent("mar_native_splash_ad"), "ad_load_failed");
            }
        });

        // Clears the children of the previous ad view before the field is pointed at a fresh
        // container for the new ad.
        if (atNativeAdView != null) {
            atNativeAdView.removeAllViews();
        }
        atNativeAdView = new ATNativeAdView(context);
        if (atNative != null) {
            // For example, on a 1080 px wide screen where 10 dp is 30 px, the requested width is
            // 1080 - 60 = 1020 px, and the height is the pixel value of 340 dp minus 60.
            int padding = TopOnAdCtrl.Inst().dip2px(context, 10);
            int width = context.getResources().getDisplayMetrics().widthPixels - padding * 2;
            int height = TopOnAdCtrl.Inst().dip2px(context, 340) - padding * 2;
            Map<String, Object> localExtra = new HashMap<>();
            localExtra.put("key_width", width);
            localExtra.put("key_height", height);
            // The size has to be set before makeAdRequest so that the request carries it.
            atNative.setLocalExtra(localExtra);
            atNative.makeAdRequest();
        }

    }

    @Override
    protected void doShow() {
        super.doShow();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A view may have only one parent, and Android throws if it is added twice, so it is
        // attached only when doHide has detached it or it was never attached.
        if (atNativeAdView.getParent() == null) {
            context.addContentView(atNativeAdView, params);
        }
        atNativeAdView.setVisibility(View.VISIBLE);

        onShow(true, null);
        // Reset before posting the first tick so a second show counts down the full 5 seconds
        // again instead of continuing from where the last run stopped; a tick still pending from
        // that run is dropped.
        count = 5;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void doHide() {
        super.doHide();
        // The pending tick is removed first, so a countdown still running cannot call hide() again
        // after the ad is already hidden.
        handler.removeCallbacks(runnable);
        onHide();
        onTopOnAdCallBack(genTopOnEvent("mar_native_splash_ad"), "ad_hide");
        if (atNativeAdView != null) {
            atNativeAdView.setVisibility(View.GONE);
            // Detaching here is what lets the next doShow pass its getParent check and attach the
            // view again.
            if (atNativeAdView.getParent() != null) {
                ((ViewGroup) atNativeAdView.getParent()).removeView(atNativeAdView);
            }
        }
    }

    // 自渲染
    private void canvasView(final Activity context) {
        if (atNative == null) {
            return;
        }

        if (nativeAd != null) {
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("MARSDK-AD", "native ad onAdImpressed:\n" + entity.toString());
                    onTopOnAdCallBack(genTopOnEvent(entity, "mar_native_splash_ad"), "ad_play");
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("MARSDK-AD", "native ad onAdClicked:\n" + entity.toString());
                    // A click closes the splash before the click event is reported.
                    hide();
                    onTopOnAdCallBack(genTopOnEvent(entity, "mar_native_splash_ad"), "ad_click");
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
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("MARSDK-AD", "native ad onAdCloseButtonClick");
                    hide();
                }
            });

            LayoutInflater inflater = LayoutInflater.from(context);
            // Resources are looked up by name, so the host app must provide the
            // activity_splash_native layout and the mar_splash_* ids and drawables used below.
            ViewGroup adView = (ViewGroup) inflater.inflate(context.getResources().getIdentifier("activity_splash_native", "layout", context.getPackageName()), null);

            closeBtn = adView.findViewById(context.getResources().getIdentifier("mar_splash_close", "id", context.getPackageName()));
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });

            // The layout is placed into the container first, so setCustomLayout can find its child
            // views by searching atNativeAdView. prepare runs last, once the views have been
            // recorded in the prepare info.
            nativeAd.renderAdContainer(atNativeAdView, adView);
            ATNativePrepareExInfo atNativePrepareExInfo = new ATNativePrepareExInfo();
            setCustomLayout(atNativeAdView, atNativePrepareExInfo, nativeAd.getAdMaterial());
            nativeAd.prepare(atNativeAdView, atNativePrepareExInfo);
        }
    }

    /**
     * Fills the inflated views with the app's identity and the ad's logo, title, text, button
     * label and media. It then records which views the SDK should treat as the image, logo, title,
     * description and clickable areas.
     */
    private void setCustomLayout(View adView, ATNativePrepareExInfo atNativePrepareExInfo, ATNativeMaterial ad) {

        ImageView appicon = adView.findViewById(context.getResources().getIdentifier("mar_splash_icon", "id", context.getPackageName()));
        TextView appname = adView.findViewById(context.getResources().getIdentifier("mar_splash_name", "id", context.getPackageName()));
        TextView appversion = adView.findViewById(context.getResources().getIdentifier("mar_splash_version", "id", context.getPackageName()));

        // set app icon/title/ver from true value
        appicon.setBackgroundResource(context.getResources().getIdentifier("mar_app_icon", "drawable", context.getPackageName()));
        appname.setText(GUtils.getAppName(context));
        appversion.setText(GUtils.getAppVersionName(context));

        ImageView logo = adView.findViewById(context.getResources().getIdentifier("mar_splash_logo", "id", context.getPackageName()));
        if (ad.getAdLogo() != null) {
            // The launcher icon resource is used both as the placeholder while the logo loads and
            // as the fallback if it fails.
            loadImage(context, ad.getAdLogo(), logo, ResourceHelper.getIdentifier(context, "R.mipmap.ic_launcher"));
        }

        TextView titleView = adView.findViewById(context.getResources().getIdentifier("mar_splash_title", "id", context.getPackageName()));
        // Fields the ad leaves null keep whatever text the layout defines.
        if (ad.getTitle() != null) {
            titleView.setText(ad.getTitle());
        }

        TextView descView = adView.findViewById(context.getResources().getIdentifier("mar_splash_desc", "id", context.getPackageName()));
        if (ad.getDescriptionText() != null) {
            descView.setText(ad.getDescriptionText());
        }

        // set anims
        TextView callbtn = adView.findViewById(context.getResources().getIdentifier("mar_splash_btn", "id", context.getPackageName()));
        if (callbtn != null) {
            // The layout must give this button an AnimationDrawable background, or this cast
            // throws.
            AnimationDrawable callBtnAnimation = (AnimationDrawable) callbtn.getBackground();
            callBtnAnimation.start();
        }

        if (ad.getCallToActionText() != null) {
            callbtn.setText(ad.getCallToActionText());
        }

        final ViewGroup imageArea = adView.findViewById(context.getResources().getIdentifier("mar_splash_img", "id", context.getPackageName()));
        // Views left over from a previous ad are removed before the new media is added.
        imageArea.removeAllViews();

        // A media view from the ad is preferred; if there is none, a plain image is built from the
        // main image URL instead.
        View mediaView = ad.getAdMediaView(imageArea, imageArea.getWidth());
        if (mediaView != null) {
            // The SDK may hand back a view that still has a parent, and it must be detached before
            // it can be added here.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            imageArea.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            ATNativeImageView imageView = new ATNativeImageView(context);
            imageView.setImage(ad.getMainImageUrl());
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(fl);
            imageArea.addView(imageView, fl);
        }

        LinearLayout layout = adView.findViewById(context.getResources().getIdentifier("mar_splash_layout", "id", context.getPackageName()));
        // Taps on either the text area or the image count as ad clicks.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(layout);
        clickViewList.add(imageArea);

        atNativePrepareExInfo.setMainImageView(imageArea);
        atNativePrepareExInfo.setAdLogoView(logo);
        atNativePrepareExInfo.setTitleView(titleView);
        atNativePrepareExInfo.setDescView(descView);
        atNativePrepareExInfo.setClickViewList(clickViewList);
    }

    private void loadImage(Activity context, String imgUrl, ImageView imageView, int rId) {
        // Glide shows the rId drawable while the image loads and again if loading fails.
        Glide.with(context)
                .load(imgUrl)
                .error(rId)
                .placeholder(rId)
                .into(imageView);
    }

    private void loadImage(Activity context, Bitmap bitmap, ImageView imageView, int rId) {
        Glide.with(context)
                .load(bitmap)
                .error(rId)
                .placeholder(rId)
                .into(imageView);
    }

    /**
     * A no-argument Handler is tied to the looper of the thread that creates this instance, so the
     * ticks run on that thread.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // With count reset to 5, the ticks at 1 to 4 seconds lower it to 4, 3, 2 and 1 and
            // update the label each time; the tick at 5 seconds finds 1 and hides the ad.
            if (count <= 1) {
                handler.removeCallbacks(runnable); // 停止Timer
                hide();
            } else {
                count--;
                if (closeBtn != null) closeBtn.setText("跳过 " + count + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };

}
