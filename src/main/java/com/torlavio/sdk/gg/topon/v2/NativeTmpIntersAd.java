/*
 * Loads a native ad through ATNative and shows it as a full-screen interstitial built from a
 * layout resource in the app. doLoad creates the ATNative with a load listener, replaces the
 * shared ATNativeAdView container, sets a pixel size as local extras and sends the request. On
 * success the listener records revenue, calls canvasView to fill the container and then reports
 * the load. doShow attaches the container to the activity's content view or makes it visible
 * again, and doHide makes it GONE, so doShow needs doLoad to have created the container first.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeTmpIntersAd extends TopOnAdInst {
    /**
     * Created anew by each doLoad; the load listener and canvasView read this field, so a later
     * doLoad replaces the ad they work on.
     */
    private ATNative atNative;
    /**
     * Set from MARSDK in doInit; doLoad builds the ATNative and the container with it, so doInit
     * must run before doLoad.
     */
    private Activity context;
    /**
     * Container the ad is rendered into and attached to the activity's content view; each doLoad
     * replaces it.
     */
    private ATNativeAdView mATNativeAdView;

    @Override
    protected void doInit() {
        super.doInit();
        context = MARSDK.getInstance().getContext();
    }

    @Override
    protected void doLoad(final String adId) {
        super.doLoad(adId);
        //初始化Native广告
        atNative = new ATNative(context, adId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                // Revenue is the publisher revenue of the top-ranked ad info; when the status or
                // that info is null, 0.001 is recorded instead, so a missing info still gives a
                // nonzero revenue.
                if(atNative.checkAdStatus()!=null) {
                    if(atNative.checkAdStatus().getATTopAdInfo()!=null) {
                        double adRevenue = atNative.checkAdStatus().getATTopAdInfo().getPublisherRevenue();
                        setRevenue(adRevenue);
                        Log.d("MARSDK-AD", "native Template Inter AdRevenue: " + adRevenue);
                    }else{
                        setRevenue(0.001);
                    }
                }else{
                    setRevenue(0.001);
                }
                canvasView(MARSDK.getInstance().getContext());
                // Reported once revenue is set and the view is built.
                onLoad(true, null);
                // The load event is built without ad info, so its JSON holds only the action and
                // the count.
                onTopOnAdCallBack(genTopOnEvent("mar_native_Template_inters_ad"),"ad_load_success");
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // The failure reaches onLoad as the error's string form, and the failed event,
                // like the success one, carries no ad info.
                onLoad(false, adError.toString());
                onTopOnAdCallBack(genTopOnEvent("mar_native_Template_inters_ad"),"ad_load_failed");
            }
        });

        // The previous container is emptied, destroyed and taken out of the content view before a
        // new one is created, so an old ad never stays inside the view that doShow attaches.
        if(mATNativeAdView!=null){
            mATNativeAdView.removeAllViews();
            mATNativeAdView.destory();
            if (mATNativeAdView.getParent() != null) {
                ((ViewGroup)mATNativeAdView.getParent()).removeView(mATNativeAdView);
            }
        }

        // A new container is created for every request before any response arrives, so canvasView
        // renders into this one.
        mATNativeAdView = new ATNativeAdView(context);
        if (atNative != null) {
            // Example: if dip2px gave 30 for 10 dp and 1020 for 340 dp on a 1080-pixel-wide
            // screen, the width is 1080 - 2*30 = 1020 and the height is 1020 - 60 = 960.
            int totalPadding=TopOnAdCtrl.Inst().dip2px(context,10);
            int adViewWidth=context.getResources().getDisplayMetrics().widthPixels-totalPadding*2;
            int adViewHeight=TopOnAdCtrl.Inst().dip2px(context,340)-totalPadding*2;
            Map<String, Object> localMap = new HashMap<String, Object>();
            // Ad view size in pixels
            localMap.put("key_width", adViewWidth);
            localMap.put("key_height", adViewHeight);
            // Set before makeAdRequest, so the request is sent with these dimensions.
            atNative.setLocalExtra(localMap);
            atNative.makeAdRequest();
        }

    }

    @Override
    protected void doShow() {
        super.doShow();
        // MATCH_PARENT in both directions makes the container cover the whole content area.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Adding the same view twice would throw, so it is only added when it has no parent; after
        // a hide it stays attached, and is made visible again here.
        if (mATNativeAdView.getParent() == null) {
            context.addContentView(mATNativeAdView, layoutParams);
        }
        mATNativeAdView.setVisibility(View.VISIBLE);
        // Show success is reported here; the impression event arrives later, through
        // onAdImpressed.
        onShow(true, null);
    }

    @Override
    protected void doHide() {
        super.doHide();
        // onHide and the hide event come before the result report, and the container is made GONE
        // last. The host gets code 101 with "0" on every hide, whether the user clicked or closed.
        onHide();
        onTopOnAdCallBack(genTopOnEvent("mar_native_Template_inters_ad"),"ad_hide");
        //广告播放结束上报结果
        MARSDK.getInstance().onResult(101, "0");
        // The view is only made GONE, not removed, so doShow's parent check skips re-adding it;
        // doShow makes it visible again.
        mATNativeAdView.setVisibility(View.GONE);
    }

    //展示 NativeAd
    private void canvasView(final Activity context){
        // Called from the load listener; with no ATNative it returns without rendering.
        if(atNative == null){
            return;
        }
        // When getNativeAd yields null nothing is rendered, yet the load listener still reports
        // success afterwards.
        NativeAd nativeAd = atNative.getNativeAd();
        if(nativeAd != null) {
            // Impressions and clicks are reported with the ad info's string form as the event
            // payload; a click also closes the interstitial.
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("MARSDK-AD", "native ad onAdImpressed:\n" + entity.toString());
                    onTopOnAdCallBack(genTopOnEvent(entity,"mar_native_Template_inters_ad"),"ad_play");
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("MARSDK-AD", "native ad onAdClicked:\n" + entity.toString());
                    onTopOnAdCallBack(genTopOnEvent(entity,"mar_native_Template_inters_ad"),"ad_click");
                    //关闭广告
                    hide();
                }

                // The video callbacks only log.
                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i("MARSDK-AD", "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i("MARSDK-AD", "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int i) {
                    Log.i("MARSDK-AD", "native ad onAdVideoProgress:" + i);
                }
            });
            //设置dislike监听
            nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("MARSDK-AD", "native ad onAdCloseButtonClick");
                    // The close button of the dislike callback hides the ad and detaches the SDK
                    // view.
                    hide();
                    if (view.getParent() != null) {
                        ((ViewGroup)view.getParent()).removeView(view);
                    }
                }
            });

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // The layout is looked up by name at runtime, so mar_ss_native_inter_layout must exist
            // in the app's resources; an unknown name gives id 0, and inflate then throws
            // Resources.NotFoundException.
            ViewGroup adView = (ViewGroup)layoutInflater.inflate(context.getResources().getIdentifier("mar_ss_native_inter_layout", "layout", context.getPackageName()), null);
            // The layout's own close button ends the ad through hide(), as the other close paths
            // do.
            View mCloseBtn = findView(adView,"mar_inters_close");
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                 //关闭广告
                 hide();
                 }
                 });
            // The prepare info is filled between renderAdContainer and prepare, so prepare
            // receives the bound views and the click list. setCustomLayout looks its views up in
            // mATNativeAdView, which finds them only after renderAdContainer has put the inflated
            // layout inside.
            ATNativePrepareExInfo ps = new ATNativePrepareExInfo();
            nativeAd.renderAdContainer(mATNativeAdView, adView);
            setCustomLayout(mATNativeAdView,ps,nativeAd.getAdMaterial());
            nativeAd.prepare(mATNativeAdView, ps);
        }
    }

    /**
     * Resolves a view id by name in the app's package; getIdentifier returns 0 for an unknown
     * name.
     */
    private int getViewId(String id){
        return mATNativeAdView.getResources().getIdentifier(id,"id",context.getPackageName());
    }
    /**
     * Same lookup for the mipmap type; the result serves as Glide's placeholder and error
     * drawable.
     */
    private int getMipmapId(String id){
        return mATNativeAdView.getResources().getIdentifier(id,"mipmap",context.getPackageName());
    }

    private View findView(View v,String id){
        return v.findViewById(getViewId(id));
    }

    //自渲染 容器
    private void setCustomLayout(View adView, ATNativePrepareExInfo ps,ATNativeMaterial ad){
        // All views are found by name under the container, and each cast assumes the id names a
        // view of that type.
        TextView mTitleTxt = (TextView) findView(adView,"mar_inters_title");
        TextView mContentTxt = (TextView) findView(adView,"mar_inters_desc");
        // Its click also closes the ad.
        View clickBtn = findView(adView,"mar_inters_click_btn");
        ImageView mAdLogo = (ImageView) findView(adView,"mar_inters_ad_logo");
        ImageView iconView = (ImageView) findView(adView,"mar_inters_icon_img");

        // The button's background must be an AnimationDrawable in the layout, or the cast throws;
        // starting it animates the call-to-action.
        View btnBg = findView(adView,"mar_inters_btn_bg");
        AnimationDrawable animationDrawable = (AnimationDrawable) btnBg.getBackground();
        animationDrawable.start();


        // Filled below and handed to the SDK as the clickable areas once every view is bound.
        List<View> clickViews = new ArrayList<>();

        // A null title or description leaves the layout's own text in place.
        if(ad.getTitle()!= null){
            mTitleTxt.setText(ad.getTitle());
        }
        if(ad.getDescriptionText()!= null){
            mContentTxt.setText(ad.getDescriptionText());
        }
        clickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭广告
                hide();
            }
        });


        // Icon and ad logo both use the mar_inters_ad_logo mipmap as placeholder and error image;
        // without a URL, Glide is not called and the layout's image stays.
        if(ad.getIconImageUrl() != null) {
            loadImage(context,ad.getIconImageUrl(),iconView, getMipmapId("mar_inters_ad_logo"));
        }
        // The image area is cleared first so a new render does not stack media; the SDK's media
        // view is used when one is offered, otherwise an ATNativeImageView shows the main image
        // URL.
        ViewGroup mainImageLayout = (ViewGroup)findView(adView,"mar_custom_ad_image_area");
        mainImageLayout.removeAllViews();
        View mediaView = ad.getAdMediaView(mainImageLayout, mainImageLayout.getWidth());
        if(mediaView != null) {
            // A view that already has a parent makes addView throw IllegalStateException, so it is
            // detached first.
            if(mediaView.getParent() != null){
                ((ViewGroup)mediaView.getParent()).removeView(mediaView);
            }
            mainImageLayout.addView(mediaView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
            ATNativeImageView bigImageView = new ATNativeImageView(context);
            bigImageView.setImage(ad.getMainImageUrl());
            FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            bigImageView.setLayoutParams(flparams);
            mainImageLayout.addView(bigImageView, flparams);
        }
        if(ad.getAdLogo() != null){
            loadImage(context,ad.getAdLogo(),mAdLogo, getMipmapId("mar_inters_ad_logo"));
        }

        // Title, description, logo, icon and image area are both registered with the prepare info
        // and made clickable; the call-to-action button is only added to the click list.
        clickViews.add(mTitleTxt);
        ps.setTitleView(mTitleTxt);
        clickViews.add(mContentTxt);
        ps.setDescView(mContentTxt);
        clickViews.add(clickBtn);
        clickViews.add(mAdLogo);
        ps.setAdLogoView(mAdLogo);
        clickViews.add(iconView);
        ps.setIconView(iconView);
        clickViews.add(mainImageLayout);
        ps.setMainImageView(mainImageLayout);

        ps.setClickViewList(clickViews);
    }

    //自渲染 容器
    private void setCustomLayout(View adView, CustomNativeAd ad){
        // Binds the same views from a CustomNativeAd, but fills no prepare info and sets title and
        // description without null checks.
        TextView mTitleTxt = (TextView) findView(adView, "mar_inters_title");
        mTitleTxt.setText(ad.getTitle());

        TextView mContentTxt = (TextView)findView(adView,"mar_inters_desc");
        mContentTxt.setText(ad.getDescriptionText());

        ImageView iconView = (ImageView) findView(adView,"mar_inters_icon_img");
        if(ad.getIconImageUrl() != null) {
            loadImage(context,ad.getIconImageUrl(),iconView, getMipmapId("mar_inters_ad_logo"));
        }

        ImageView mAdLogo = (ImageView) findView(adView,"mar_inters_ad_logo");
        if(ad.getAdLogo() != null){
            loadImage(context,ad.getAdLogo(),mAdLogo, getMipmapId("mar_inters_ad_logo"));
        }

        View clickBtn = findView(adView, "mar_inters_click_btn");
        clickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭广告
                hide();
            }
        });
        View btnBg = findView(adView, "mar_inters_btn_bg");
        AnimationDrawable animationDrawable = (AnimationDrawable) btnBg.getBackground();
        animationDrawable.start();

        ViewGroup mainImageLayout = (ViewGroup)findView(adView,"mar_custom_ad_image_area");
        mainImageLayout.removeAllViews();
        View mediaView = ad.getAdMediaView(mainImageLayout, mainImageLayout.getWidth());
        if(mediaView != null) {
            if(mediaView.getParent() != null){
                ((ViewGroup)mediaView.getParent()).removeView(mediaView);
            }
            mainImageLayout.addView(mediaView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
            ATNativeImageView bigImageView = new ATNativeImageView(context);
            bigImageView.setImage(ad.getMainImageUrl());
            FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            bigImageView.setLayoutParams(flparams);
            mainImageLayout.addView(bigImageView, flparams);
        }
    }

    //load image
    private void loadImage(Activity activity, String url, ImageView imageView,int err_resId ){
        // Glide ties the request to the activity's lifecycle and shows err_resId both while
        // loading and when loading fails.
        Glide.with(activity).load(url).error(err_resId).placeholder(err_resId).into(imageView);
    }
    private void loadImage(Activity activity, Bitmap bitmap, ImageView imageView,int err_resId ){
        Glide.with(activity).load(bitmap).error(err_resId).placeholder(err_resId).into(imageView);
    }
}
