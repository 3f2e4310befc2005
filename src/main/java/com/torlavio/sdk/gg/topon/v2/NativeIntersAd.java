/*
 * Loads a TopOn native ad and shows it as a full-screen interstitial built from the self-rendered
 * mar_ss_native_inter_layout. doInit takes the activity from MARSDK, and doLoad replaces the
 * ATNativeAdView container and starts the request. The load callback checks the ad, stores its
 * revenue and fills the container through canvasView and setCustomLayout before it reports
 * success. doShow attaches the container to the activity's content once at full size and makes it
 * visible, while doHide reports the hide and sets it GONE. Glide loads the icon and logo images,
 * using one mipmap as both placeholder and error image.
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

/**
 * Holds one ad at a time: a new doLoad replaces atNative and the container, and that load's
 * callback replaces nativeAd and selfRenderView.
 */
public class NativeIntersAd extends TopOnAdInst {
    /**
     * Set in doInit; doLoad, doShow, loadImage and the id lookups all depend on it, so doInit must
     * run first.
     */
    private Activity context;
    private NativeAd nativeAd;
    private ATNativeAdView mATNativeAdView;
    private ATNative atNative;
    /**
     * Set by canvasView to the newly inflated layout on each successful load.
     */
    private View selfRenderView;

    @Override
    protected void doInit() {
        super.doInit();
        this.context = MARSDK.getInstance().getContext();
    }



    @Override
    protected void doLoad(String posId) {
        super.doLoad(posId);
        // The request only starts with makeAdRequest below, after the container is replaced, so
        // this callback always renders into the new container.
        atNative = new ATNative(context, posId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                nativeAd = atNative.getNativeAd();
                if (nativeAd == null){
                    Log.e("MARSDK-AD","NativeIntersAd: The nativeAd is null.");
                    onLoad(false,null);
                    return;
                }

                // An express (template) ad is rejected as a failed load, because only the
                // self-rendered layout is filled below.
                if (nativeAd.isNativeExpress()){
                    Log.e("MARSDK-AD","NativeIntersAd: This is native template ad.");
                    onLoad(false,null);
                    return;
                }

                //读取收益广告
                if(atNative.checkAdStatus() == null || atNative.checkAdStatus().getATTopAdInfo() == null){
                    setRevenue(0.001);
                }else{
                    double adRevenue = atNative.checkAdStatus().getATTopAdInfo().getPublisherRevenue();
                    setRevenue(adRevenue);
                    Log.d("MARSDK-AD","nativeInter AdRevenue: " + adRevenue);
                }

                canvasView(MARSDK.getInstance().getContext());
                // Load success is reported once revenue is read and the view is built.
                onLoad(true,null);

                // Sent only after onLoad(true) and the view build; the rejection paths above send
                // no event.
                onTopOnAdCallBack(genTopOnEvent("mar_native_inters_ad"),"ad_load_success");
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // The error text becomes the failure message, and no view is built, so the fresh
                // container stays empty.
                onLoad(false,adError.toString());
                onTopOnAdCallBack(genTopOnEvent("mar_native_inters_ad"),"ad_load_failed");

            }
        });

        // The old container is emptied, taken out of the content view and then replaced, so
        // canvasView fills a fresh container once the load callback fires.
        if(mATNativeAdView != null){
            mATNativeAdView.removeAllViews();
            if (mATNativeAdView.getParent() != null) {
                ((ViewGroup) mATNativeAdView.getParent()).removeView(mATNativeAdView);
            }
        }


        mATNativeAdView = new ATNativeAdView(context);

        if (atNative == null){
            onLoad(false,null);
            Log.e("MARSDK-AD","atNative is null.");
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

        // Attached once, covering the whole content area; doHide only sets GONE, so the view keeps
        // its parent and is made visible here.
        if (mATNativeAdView.getParent() == null)
            context.addContentView(mATNativeAdView,params);
        mATNativeAdView.setVisibility(View.VISIBLE);

        onShow(true,null);
    }

    @Override
    protected void doHide() {
        super.doHide();
        onHide();
        onTopOnAdCallBack(genTopOnEvent("mar_native_inters_ad"),"ad_hide");
        MARSDK.getInstance().onResult(101,"0");
        mATNativeAdView.setVisibility(View.GONE);


    }

    /**
     * Same order as in the load flow: listeners first, then the layout is inflated into the
     * container and renderAdContainer is called. prepare runs last, after setCustomLayout has
     * filled the prepare info it receives. The activity parameter shadows the field.
     */
    private void canvasView(Activity context){
        if (nativeAd ==  null) {
            Log.e("MARSDK-AD","nativeAd is null.");
            return;
        }



        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo atAdInfo) {
                Log.i("MARSDK-AD", "native ad onAdImpressed:\n" + atAdInfo.toString());
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_native_inters_ad"),"ad_play");

            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo) {
                Log.i("MARSDK-AD", "native ad onAdClicked:\n" + atAdInfo.toString());
                // A click calls hide() and keeps the container attached to the content view.
                hide();
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_native_inters_ad"),"ad_click");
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
                // The dislike close also detaches the container, so the next doShow finds no
                // parent and attaches it again.
                hide();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });


        LayoutInflater inflater = LayoutInflater.from(context);

        // The layout is found by name at run time; getIdentifier gives 0 if
        // mar_ss_native_inter_layout is missing from the app's package.
        selfRenderView = inflater.inflate(context.getResources().getIdentifier("mar_ss_native_inter_layout","layout",context.getPackageName()),null);
        mATNativeAdView.addView(selfRenderView);
        nativeAd.renderAdContainer(mATNativeAdView, selfRenderView);
        ATNativePrepareExInfo atNativePrepareExInfo = new ATNativePrepareExInfo();
        setCustomLayout(selfRenderView, atNativePrepareExInfo, nativeAd.getAdMaterial());
        nativeAd.prepare(mATNativeAdView,atNativePrepareExInfo);

    }

    /**
     * Id lookups go through the container's resources, so they need mATNativeAdView to exist,
     * which doLoad ensures.
     */
    private int getViewId(String name){
        return mATNativeAdView.getResources().getIdentifier(name,"id",context.getPackageName());
    }

    /**
     * The result is used as Glide's placeholder and error image, and it is 0 when no mipmap has
     * that name.
     */
    private int getMipmapId(String name){
        return mATNativeAdView.getResources().getIdentifier(name,"mipmap",context.getPackageName());
    }

    private View findView(View view,String name){
        return view.findViewById(getViewId(name));
    }

    /**
     * Binds the material to the interstitial layout and fills the prepare info. Title,
     * description, call-to-action button, ad logo, icon and image area all go into the click list,
     * and each of them except the button is also registered under its role. The close button is
     * handled locally and left out of the list.
     */
    private void setCustomLayout(View view, ATNativePrepareExInfo atNativePrepareExInfo, ATNativeMaterial ad){
        TextView titleView = (TextView) findView(view,"mar_inters_title");
        TextView descView = (TextView) findView(view,"mar_inters_desc");
        View downloadBtnView = findView(view,"mar_inters_click_btn");
        ImageView ad_logo = (ImageView)findView(view,"mar_inters_ad_logo");
        ImageView iconView = (ImageView)findView(view,"mar_inters_icon_img");

        //关闭按钮
        View closeBtn = findView(view, "mar_inters_close");
        closeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        //申请按钮点击事件
        downloadBtnView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {



                hide();
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
            }
        });

        //申请按钮背景
        View bg = findView(view,"mar_inters_btn_bg");
        // The background of mar_inters_btn_bg must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable bgAnim =  (AnimationDrawable)bg.getBackground();
        bgAnim.start();


        List<View> list = new ArrayList<View>();
        // Text is set only when the material has it; otherwise the layout's own text stays in
        // place.
        if(ad.getTitle()!= null){
            titleView.setText(ad.getTitle());
        }
        if(ad.getDescriptionText()!= null){
            descView.setText(ad.getDescriptionText());
        }
        // The icon uses the mar_inters_ad_logo mipmap as placeholder and error image, the same one
        // the ad logo uses.
        if(ad.getIconImageUrl()!= null){
            loadImage(context,ad.getIconImageUrl(),iconView,getMipmapId("mar_inters_ad_logo"));
        }

        // 媒体内容
        ViewGroup imageArea = (ViewGroup)findView(view,"mar_custom_ad_image_area");
        //清空之前的view
        imageArea.removeAllViews();
        // The area's current width is the size hint; a null media view falls back to an image
        // loaded from the main image URL.
        View mediaView = ad.getAdMediaView(imageArea, imageArea.getWidth());
        if (mediaView != null) {
            // A view can have only one parent, so any earlier parent is removed before addView,
            // which would otherwise throw.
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

        // The logo view keeps its layout image unless the material supplies a logo.
        if(ad.getAdLogo() != null){
            loadImage(context,ad.getAdLogo(),ad_logo,getMipmapId("mar_inters_ad_logo"));
        }

        // Every listed view is registered before prepare runs in canvasView, and the image area is
        // registered as the main image view.
        list.add(titleView);
        atNativePrepareExInfo.setTitleView(titleView);
        list.add(descView);
        atNativePrepareExInfo.setDescView(descView);
        list.add(downloadBtnView);
        list.add(ad_logo);
        atNativePrepareExInfo.setAdLogoView(ad_logo);
        list.add(iconView);
        atNativePrepareExInfo.setIconView(iconView);
        list.add(imageArea);
        atNativePrepareExInfo.setMainImageView(imageArea);

        atNativePrepareExInfo.setClickViewList(list);
    }

    /**
     * Fills the same layout from a CustomNativeAd without a prepare info, so no click views are
     * registered here. Unlike the material overload, it sets title and description even when they
     * are null, and it attaches no close-button listener.
     */
    private void setCustomLayout(View view,CustomNativeAd ad){

        TextView titleView = (TextView) findView(view,"mar_inters_title");
        titleView.setText(ad.getTitle());

        TextView descView = (TextView) findView(view,"mar_inters_desc");
        descView.setText(ad.getDescriptionText());


        ImageView icon = (ImageView)findView(view,"mar_inters_icon_img");
        if(ad.getIconImageUrl()!= null){
            loadImage(context,ad.getIconImageUrl(),icon,getMipmapId("mar_inters_ad_logo"));
        }

        ImageView logo = (ImageView)findView(view,"mar_inters_ad_logo");
        if(ad.getAdLogo()!= null){
            loadImage(context,ad.getAdLogo(),logo,getMipmapId("mar_inters_ad_logo"));
        }

        View downloadBtn = findView(view,"mar_inters_click_btn");
        downloadBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {



                hide();
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
            }
        });

        //申请按钮背景
        View bg = findView(view,"mar_inters_btn_bg");
        AnimationDrawable bgAnim =  (AnimationDrawable)bg.getBackground();
        bgAnim.start();

        // 媒体内容
        ViewGroup imageArea = (ViewGroup)findView(view,"mar_custom_ad_image_area");
        //清空之前的view
        imageArea.removeAllViews();
        // The same rules as in the material overload apply here: the width hint, the removal from
        // any earlier parent, and the main-image fallback.
        View mediaView = ad.getAdMediaView(imageArea, imageArea.getWidth());
        if (mediaView != null) {
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            // Unlike the material overload, the media height here wraps its content instead of filling
            // the area.
            imageArea.addView(mediaView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            ATNativeImageView imageView = new ATNativeImageView(context);
            imageView.setImage(ad.getMainImageUrl());
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            imageArea.addView(imageView, layoutParams);
        }

    }


    /**
     * Glide loads the URL into the view and shows errorID both while loading and on failure;
     * Glide.with(activity) ties the request to that activity's lifecycle.
     */
    private void loadImage(Activity activity, String imageUrl, ImageView v, int errorID){
        Glide.with(activity)
                .load(imageUrl)
                .error(errorID)
                .placeholder(errorID)
                .into(v);
    }

    /**
     * Same as the URL overload, but the source is an in-memory Bitmap.
     */
    private void loadImage(Activity activity, Bitmap bitmap, ImageView v, int errorID){
        Glide.with(activity)
                .load(bitmap)
                .error(errorID)
                .placeholder(errorID)
                .into(v);
    }
}
