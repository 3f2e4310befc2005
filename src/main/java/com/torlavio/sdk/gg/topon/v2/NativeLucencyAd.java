/*
 * Loads one self-rendered native ad through an ATNative loader, binds its material into a layout
 * inflated by resource name, and overlays it on the activity at a screen position given by the
 * fractions lucencyPosX and lucencyPosY. doLoad builds the loader and a fresh ATNativeAdView. The
 * load callback turns away template ads, fills the view through canvasView and setCustomLayout,
 * and only then reports success. doShow attaches the view and starts a 30-second timer whose
 * runnable calls onHide then show, and the activity callback registered in doInit pauses and
 * resumes that timer. doLoad uses the context that doInit sets, and doShow uses the view that
 * doLoad creates.
 */
package com.torlavio.sdk.gg.topon.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.base.IActivityCallback;
import com.torlavio.sdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeLucencyAd extends TopOnAdInst {
    /**
     * Set true by doShow and false only by doHide; setViewGone leaves it true, so the pause and
     * resume callbacks keep managing the timer while the view is merely hidden.
     */
    private boolean isShow = false;
    private ATNativeAdView atNativeAdView;
    /**
     * Taken from the SDK in doInit; it is also the activity that doShow calls addContentView on,
     * so the overlay lives in that activity's window.
     */
    private Activity context;
    private ATNative atNative;
    private NativeAd nativeAd;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this instance, and the
     * runnable and its view work run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Wall-clock milliseconds of the last pause while showing; 0 means no such pause yet, and
     * onResume then skips rescheduling.
     */
    private long lastPauseTime;

    // Re-shows the ad every 30 seconds while it is visible
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending post of itself before the hide-and-show cycle, so one cycle
            // does not leave a second refresh queued.
            handler.removeCallbacks(runnable);
            onHide();
            show();
        }
    };

    @Override
    protected void doInit() {
        super.doInit();
        context = MARSDK.getInstance().getContext();
        MARSDK.getInstance().setActivityCallback(new IActivityCallback() {
            @Override
            public void onCreate() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {
                // Only a showing ad has a live timer; the pause time is saved so onResume can
                // subtract the paused span from the next delay.
                if (isShow&&handler!=null)
                {
                    lastPauseTime = Calendar.getInstance().getTime().getTime();
                    handler.removeCallbacks(runnable);
                }
            }

            @Override
            public void onResume() {
                if (isShow&&handler!=null&&lastPauseTime!=0)
                {
                    long pausedMillis = Calendar.getInstance().getTime().getTime()-lastPauseTime;
                    // Worked example: a 12,000 ms pause re-posts after 18,000 ms; a 45,000 ms
                    // pause takes the else branch and runs the refresh at once. The delay is 30 s
                    // minus the pause length, not minus the time already shown.
                    if (pausedMillis<=30*1000)
                    {
                        handler.postDelayed(runnable,30*1000-pausedMillis);
                    }
                    else
                    {
                        handler.postDelayed(runnable,0);
                    }
                }
            }

            @Override
            public void onNewIntent(Intent newIntent) {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void attachBaseContext(Context newBase) {

            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

            }
        });
    }

    @Override
    protected void doLoad(String id) {
        super.doLoad(id);
        atNative = new ATNative(context, id, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                nativeAd = atNative.getNativeAd();
                // A null ad and a template ad are both reported as failed loads, without binding
                // anything, because canvasView only handles self-rendered material.
                if (nativeAd == null) {
                    Log.e("MARSDK-AD", "NativeLucencyAd: The nativeAd is null.");
                    onLoad(false,null);
                    return;
                }

                if (nativeAd.isNativeExpress()) {
                    Log.e("MARSDK-AD", "NativeLucencyAd: This is native template ad.");
                    onLoad(false,null);
                    return;
                }
                // Binding happens before the load is reported, so the view is already filled
                // before doShow attaches it.
                canvasView(MARSDK.getInstance().getContext());
                onLoad(true,null);
                onTopOnAdCallBack(genTopOnEvent("mar_native_lucency_ad"), "ad_load_success");
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // The error's string form becomes the failure message passed to onLoad.
                onLoad(false,adError.toString());
                onTopOnAdCallBack(genTopOnEvent("mar_native_lucency_ad"), "ad_load_failed");
            }
        });

        // A view from an earlier load is emptied, taken off the screen and replaced, so each load
        // renders into a fresh container.
        if (null != atNativeAdView) {
            atNativeAdView.removeAllViews();
            if (atNativeAdView.getParent() != null) {
                ((ViewGroup) atNativeAdView.getParent()).removeView(atNativeAdView);
            }
        }
        // Created before makeAdRequest below, so the load callback always finds this view ready to
        // render into.
        atNativeAdView = new ATNativeAdView(context);

        {
            if (this.atNative != null) {

                // Size hint for the request: the screen width less a 10 dp margin on each side,
                // and 340 dp less the same two margins. If dip2px gives 30 px for 10 dp on a
                // 1080-px-wide screen, the width is 1080 - 60 = 1020.
                int adMarginDP = 10;
                int adMarginPx = TopOnAdCtrl.Inst().dip2px(context, adMarginDP);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int adViewWidth = dm.widthPixels - adMarginPx * 2;
                int adViewHeight = TopOnAdCtrl.Inst().dip2px(context, 340) - adMarginPx * 2;
                Map<String, Object> localExtra = new HashMap<String, Object>();
                localExtra.put("key_width", adViewWidth);
                localExtra.put("key_height", adViewHeight);

                // The size must be set before makeAdRequest so the request carries it.
                atNative.setLocalExtra(localExtra);

                atNative.makeAdRequest();
            }
        }
    }

    @Override
    protected void doShow() {
        super.doShow();

        // Only left and top margins place the ad. With a 1080-px-wide screen and lucencyPosX of
        // 0.5, marginLeft is 540; the int cast truncates any fraction.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        Application app = MARSDK.getInstance().getApplication();
        WindowManager windowManager = (WindowManager) app.getSystemService(Activity.WINDOW_SERVICE);
        DisplayMetrics dm_screen = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm_screen);
        int width = dm_screen.widthPixels;
        int height = dm_screen.heightPixels;
        int marginLeft = (int) (width*lucencyPosX);
        int marginTop = (int) (height*lucencyPosY);
        params.setMargins(marginLeft, marginTop, 0, 0);
        // Adding a view that already has a parent throws, so the view is attached only once and
        // later shows just change its visibility.
        if (atNativeAdView.getParent() == null) {
            this.context.addContentView(atNativeAdView, params);
        }
        // A view hidden by a click or close stays attached; it shows again here.
        atNativeAdView.setVisibility(View.VISIBLE);
        onShow(true,null);
        isShow = true;
        // Remove-then-post keeps exactly one pending refresh, 30 s after the latest show.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,30*1000);
    }

    @Override
    protected void doHide() {
        super.doHide();
        // isShow is cleared first so the lifecycle callbacks stop rescheduling, and the timer is
        // removed before the view is detached.
        isShow = false;
        handler.removeCallbacks(runnable);
        onHide();
        onTopOnAdCallBack(genTopOnEvent("mar_native_lucency_ad"), "ad_hide");
        if (atNativeAdView != null) {
            atNativeAdView.setVisibility(View.GONE);
            // The view is detached rather than discarded; a later doShow re-attaches it because
            // its parent is then null.
            if(atNativeAdView.getParent() != null) {
                ((ViewGroup)atNativeAdView.getParent()).removeView(atNativeAdView);
            }
        }
    }

    /**
     * Used on click, close button and dislike: hides the view but keeps it attached and isShow
     * true, so the refresh still fires 30 seconds later and shows the ad again.
     */
    private void setViewGone()
    {
        if (atNativeAdView!=null)
        {
            atNativeAdView.setVisibility(View.GONE);
            // Restarts the 30-second countdown from the click or close, replacing the earlier
            // deadline.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 30*1000);
        }
    }

    private void canvasView(Activity context) {
        if (null == atNative) {
            return;
        }
        if (nativeAd != null) {

            // Both listeners are set before prepare so impressions, clicks and close taps on this
            // ad reach them.
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("MARSDK-AD", "native ad onAdImpressed:\n" + entity.toString());
                    onTopOnAdCallBack(genTopOnEvent(entity, "mar_native_lucency_ad"), "ad_play");
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("MARSDK-AD", "native ad onAdClicked:\n" + entity.toString());
                    setViewGone();
                    onTopOnAdCallBack(genTopOnEvent(entity, "mar_native_lucency_ad"), "ad_click");
                }

                @Override
                public void onAdVideoStart(ATNativeAdView atNativeAdView) {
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
                    setViewGone();
                }
            });

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // The layout and its ids are looked up by name in the host package at run time.
            // getIdentifier returns 0 for an unknown name, and inflating resource 0 throws.
            ViewGroup custom_native_ad_view = (ViewGroup) layoutInflater.inflate(context.getResources().getIdentifier("activity_lucency_native", "layout", context.getPackageName()), null);
            ImageView ic_close_native_ad = custom_native_ad_view.findViewById(context.getResources().getIdentifier("mar_lucency_close", "id", context.getPackageName()));
            ic_close_native_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setViewGone();
                }
            });
            // renderAdContainer puts the inflated layout inside atNativeAdView, which is why
            // setCustomLayout can find the inner ids by searching atNativeAdView.
            nativeAd.renderAdContainer(atNativeAdView, custom_native_ad_view);
            ATNativePrepareExInfo atNativePrepareExInfo = new ATNativePrepareExInfo();

            setCustomLayout(atNativeAdView, atNativePrepareExInfo, nativeAd.getAdMaterial());

            // prepare runs last, after the extra info holds the click views, icon, logo and main
            // image view.
            nativeAd.prepare(atNativeAdView, atNativePrepareExInfo);
        }
    }

    /**
     * selfRenderView is the ATNativeAdView that holds the inflated layout. Views are found by
     * resource names looked up at run time, and ex is filled in for the prepare call that follows.
     */
    private void setCustomLayout(View selfRenderView, ATNativePrepareExInfo ex, final ATNativeMaterial ad) {
        //处理 icon
        ImageView iconView = selfRenderView.findViewById(context.getResources().getIdentifier("mar_lucency_icon", "id", context.getPackageName()));
        if (ad.getIconImageUrl() != null) {
            // The launcher icon, looked up through ResourceHelper, is used both while the image
            // loads and if it fails.
            loadImage(context, ad.getIconImageUrl(), iconView, ResourceHelper.getIdentifier(context, "R.mipmap.ic_launcher"));
        }
        //处理 logo
        ImageView logo = selfRenderView.findViewById(context.getResources().getIdentifier("mar_lucency_logo", "id", context.getPackageName()));
        if (ad.getAdLogo() != null) {
            loadImage(context, ad.getAdLogo(), logo, ResourceHelper.getIdentifier(context, "R.mipmap.ic_launcher"));
        }
        //处理 图片
        ViewGroup imageLayout = selfRenderView.findViewById(context.getResources().getIdentifier("mar_lucency_img", "id", context.getPackageName()));
        // Cleared first so that binding again does not stack a second image on top of the first.
        imageLayout.removeAllViews();
        // The view is not attached to a window yet, so it has not been laid out and getWidth
        // returns 0 here.
        View mediaView = ad.getAdMediaView(imageLayout, imageLayout.getWidth());
        if (mediaView != null) {
            // The media view may still sit in another parent, and addView throws for a child that
            // already has one.
            if (null != mediaView.getParent()) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            imageLayout.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // Without a media view, the main image URL is shown in the SDK's own image view at
            // full container width.
            ATNativeImageView image = new ATNativeImageView(context);
            image.setImage(ad.getMainImageUrl());
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            image.setLayoutParams(params);
            imageLayout.addView(image, params);
        }
        LinearLayout linlay = selfRenderView.findViewById(context.getResources().getIdentifier("mar_lucency_linlay", "id", context.getPackageName()));
        // Taps on the linlay and on the image area both count as ad clicks.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(linlay);
        //点击场景
        clickViewList.add(imageLayout);
        ex.setMainImageView(imageLayout);
        ex.setAdLogoView(logo);
        ex.setIconView(iconView);
        ex.setClickViewList(clickViewList);
    }

    private void loadImage(Activity context, String url, ImageView imageView, final int errorRes) {
        // One resource serves as both placeholder and error image.
        RequestOptions options = new RequestOptions().error(errorRes).placeholder(errorRes);
        // Glide.with(activity) ties the request to that activity's lifecycle.
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Same as the URL overload, but the image comes from an in-memory Bitmap.
     */
    private void loadImage(Activity context, Bitmap srcbmp, ImageView imageView, final int errorRes) {
        RequestOptions options = new RequestOptions().error(errorRes).placeholder(errorRes);
        Glide.with(context).load(srcbmp).apply(options).into(imageView);
    }
}
