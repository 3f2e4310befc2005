/*
 * Loads a TopOn native ad for a floating icon and shows it over the current activity, offset by
 * screen-ratio positions. doInit takes the activity from MARSDK. doLoad swaps in a fresh
 * ATNativeAdView container and starts the request, and the load callback fills that container
 * through canvasView and setCustomLayout before it reports success. doShow attaches the container
 * to the content view once and makes it visible, while doHide only sets it GONE. A null ad or an
 * express (template) ad is reported as a failed load, so only self-rendered ads reach the view
 * code.
 */
package com.torlavio.sdk.gg.topon.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

/**
 * Holds one ad at a time: each doLoad replaces atNative and the container, and nativeAd is
 * overwritten when that load's callback fires.
 */
public class NativeIconAd extends TopOnAdInst{
    /**
     * The activity from MARSDK, set in doInit; doLoad needs it for the ATNative and the container,
     * and doShow adds the view to its content, so doInit must run first.
     */
    private Activity context;
    private NativeAd nativeAd;
    /**
     * Stays null until the first doLoad, so doShow, doHide and getViewId must not run before a
     * load has started.
     */
    private ATNativeAdView mATNativeAdView;
    private ATNative atNative;

    @Override
    protected void doInit() {
        super.doInit();
        this.context = MARSDK.getInstance().getContext();
    }



    @Override
    protected void doLoad(String posId) {
        super.doLoad(posId);
        // The listener is registered before the container is replaced below, but the request only
        // starts with makeAdRequest, so by the time this callback runs mATNativeAdView already
        // refers to the new container that canvasView fills.
        atNative = new ATNative(context, posId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                nativeAd = atNative.getNativeAd();
                if (nativeAd == null){
                    Log.e("MARSDK-AD","NativeIconAd: The nativeAd is null.");
                    onLoad(false,null);
                    return;
                }

                // An express (template) ad is rejected as a failed load, because the code below
                // only fills the self-rendered layout.
                if (nativeAd.isNativeExpress()){
                    Log.e("MARSDK-AD","NativeIconAd: This is native template ad.");
                    onLoad(false,null);
                    return;
                }

                canvasView(MARSDK.getInstance().getContext());
                // Success is reported once the view is built.
                onLoad(true,null);

                // The load-success event is sent only after onLoad(true) and the view build; the
                // two rejection paths above send no event at all.
                onTopOnAdCallBack(genTopOnEvent("mar_native_icon_ad"),"ad_load_success");
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // The error text is passed on as the failure message, and no view is built on this
                // path, so the fresh container stays empty.
                onLoad(false,adError.toString());
                onTopOnAdCallBack(genTopOnEvent("mar_native_icon_ad"),"ad_load_failed");
            }
        });

        // Clearing the old container detaches the previous ad views, and the container leaves the
        // content view, before a fresh container is created for this load.
        if(mATNativeAdView != null){
            mATNativeAdView.removeAllViews();
            if (mATNativeAdView.getParent() != null) {
                ((ViewGroup) mATNativeAdView.getParent()).removeView(mATNativeAdView);
            }
        }

        // A new container on every load; doShow only adds the new one once.
        mATNativeAdView = new ATNativeAdView(context);

        if (atNative == null){
            Log.e("MARSDK-AD","atNative is null.");
            onLoad(false,null);
        }else{
            atNative.makeAdRequest();
        }
    }

    @Override
    protected void doShow() {
        super.doShow();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // For example, on a 1080 x 1920 screen with floatIconPosX 0.1 and floatIconPosY 0.5, pxPos
        // is {108.0, 960.0}; the casts below drop any fraction before these become the left and
        // top margins.
        double[] pxPos = getPxByRatio(floatIconPosX, floatIconPosY);

        Log.d("MARSDK-AD","floatIconPosX: " + floatIconPosX+ "floatIconPosY: " + floatIconPosY);
        // Only the left and top margins are set, so the container is offset from the top-left
        // corner of the content area by those pixel amounts.
        params.setMargins((int)pxPos[0],(int)pxPos[1],0,0);
        // The params take effect only when the container is first attached; an already attached
        // container keeps its old margins until it is detached by a new load or by the dislike
        // close listener.
        if (mATNativeAdView.getParent() == null)
            context.addContentView(mATNativeAdView,params);
        mATNativeAdView.setVisibility(View.VISIBLE);

        onShow(true,null);
    }

    @Override
    protected void doHide() {
        super.doHide();
        onHide();
        onTopOnAdCallBack(genTopOnEvent("mar_native_icon_ad"),"ad_hide");
        // Hiding only sets visibility to GONE; the view stays attached, so the next doShow does
        // not add it again but makes it visible.
        mATNativeAdView.setVisibility(View.GONE);
    }

    /**
     * Must run after doLoad has created the new container and with nativeAd set, which the load
     * callback guarantees. The activity parameter shadows the field of the same name.
     */
    private void canvasView(Activity context){
        if (nativeAd ==  null) {
            Log.e("MARSDK-AD","nativeAd is null.");
            return;
        }

        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo atAdInfo) {
                Log.i("MARSDK-AD", "native icon ad onAdImpressed:\n" + atAdInfo.toString());
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_native_icon_ad"),"ad_play");

            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo) {
                Log.i("MARSDK-AD", "native icon ad onAdClicked:\n" + atAdInfo.toString());
                // A click calls hide() but leaves the container attached to the content view.
                hide();
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_native_icon_ad"),"ad_click");
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                Log.i("MARSDK-AD", "native icon ad onAdVideoStart");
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
                // Unlike a click, the close path also detaches the container, so the next doShow
                // passes its null-parent check and attaches it again with fresh margins.
                hide();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });


        LayoutInflater inflater = LayoutInflater.from(context);

        // The layout is found by name at run time; getIdentifier gives 0 when no resource has that
        // name, so the host app must ship mar_ss_native_icon_layout.
        ViewGroup selfRenderView = (ViewGroup)inflater.inflate(context.getResources().getIdentifier("mar_ss_native_icon_layout","layout",context.getPackageName()),null);
        mATNativeAdView.addView(selfRenderView);
        // renderAdContainer runs before prepare, and prepare runs after the click views are
        // registered in setCustomLayout.
        nativeAd.renderAdContainer(mATNativeAdView, selfRenderView);
        ATNativePrepareExInfo atNativePrepareExInfo = new ATNativePrepareExInfo();
        setCustomLayout(selfRenderView, atNativePrepareExInfo, nativeAd.getAdMaterial());
        nativeAd.prepare(mATNativeAdView,atNativePrepareExInfo);

    }

    /**
     * Resolves a view id by name in the app's package through the container's resources, so
     * mATNativeAdView must already exist.
     */
    private int getViewId(String name){
        return mATNativeAdView.getResources().getIdentifier(name,"id",context.getPackageName());
    }

    private View findView(View view,String name){
        return view.findViewById(getViewId(name));
    }

    /**
     * Fills the icon layout from the ad material and records in the prepare info which views are
     * clickable and which one is the icon. The close button gets its own listener and is left out
     * of the click list.
     */
    private void setCustomLayout(View view, ATNativePrepareExInfo atNativePrepareExInfo, ATNativeMaterial ad){
        //关闭按钮
        View closeBtn = findView(view, "mar_icon_close_btn");
        closeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        //背景闪动
        View bg = findView(view,"ad_icon_backgrand_container");
        // The background of ad_icon_backgrand_container must be an AnimationDrawable, or this cast
        // throws ClassCastException.
        AnimationDrawable bgAnim =  (AnimationDrawable)bg.getBackground();
        bgAnim.start();

        //配置点击事件
        List<View> clickList = new ArrayList<View>();

        // 媒体内容
        ViewGroup imageArea = (ViewGroup)findView(view,"ad_icon_img_area");
        //清空之前的view
        imageArea.removeAllViews();
        // The area's current width is passed as the size hint. A null media view falls back to a
        // plain image loaded from the main image URL.
        View mediaView = ad.getAdMediaView(imageArea, imageArea.getWidth());
        if (mediaView != null) {
            // A view can have only one parent, so the media view is taken out of any earlier
            // parent before addView, which would otherwise throw.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            imageArea.addView(mediaView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            ATNativeImageView imageView = new ATNativeImageView(context);
            imageView.setImage(ad.getMainImageUrl());
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageArea.addView(imageView, layoutParams);
        }
        // The image area is the only clickable view, and it is also registered as the icon view.
        clickList.add(imageArea);
        atNativePrepareExInfo.setIconView(imageArea);

        atNativePrepareExInfo.setClickViewList(clickList);
    }

    private void setCustomLayout(View view,CustomNativeAd ad){

        //组装背景
        View bg = findView(view,"ad_icon_backgrand_container");
        AnimationDrawable bgAnim =  (AnimationDrawable)bg.getBackground();
        bgAnim.start();

        // 媒体内容
        ViewGroup imageArea = (ViewGroup)findView(view,"ad_icon_img_area");
        //清空之前的view
        imageArea.removeAllViews();
        View mediaView = ad.getAdMediaView(imageArea, imageArea.getWidth());
        if (mediaView != null) {
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            imageArea.addView(mediaView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            ATNativeImageView imageView = new ATNativeImageView(context);
            imageView.setImage(ad.getMainImageUrl());
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageArea.addView(imageView, layoutParams);
        }

    }

    /**
     * The result is in pixels: screen size times a ratio, where a ratio is expected in 0..1.
     */
    private double[] getPxByRatio(double floatIconPosX, double floatIconPosY) {
        // The size comes from the default display's metrics, not from the activity's content view.
        Application application = MARSDK.getInstance().getApplication();
        WindowManager windowManager = (WindowManager) application
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int widthPx = metrics.widthPixels;
        int heightPx = metrics.heightPixels;

        // No clamping is done, so a ratio outside 0..1 places the icon off screen; for example,
        // 1.2 on a 1080 px width gives 1296.
        double posX = widthPx * floatIconPosX;
        double posY = heightPx * floatIconPosY;

        return new double[]{posX,posY};
    }
}
