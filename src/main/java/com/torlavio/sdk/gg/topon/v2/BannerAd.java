/*
 * Loads a TopOn banner for a placement id and shows it in a LinearLayout added to the activity's
 * content frame, at the top or the bottom. doInit must run first, because doLoad builds the
 * ATBannerView from the activity it stores. doLoad's listener passes the SDK's load, show, click
 * and close events to the base-class callbacks and to onTopOnAdCallBack. doShow reuses the view
 * that doLoad made, so a show before any load adds an empty container. doHide only sets the
 * container to GONE, and the next doShow removes that container and replaces it.
 */
package com.torlavio.sdk.gg.topon.v2;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.torlavio.sdk.MARSDK;

import java.util.HashMap;
import java.util.Map;

public class BannerAd extends TopOnAdInst {

    private Activity activity;
    private ViewGroup bannerAdContainer;
    private ATBannerView mBannerView;
    /**
     * Publisher revenue of the last bidding load; it is reset to 0.0 at the start of each bidding
     * load.
     */
    private double mAdRevenue = 0.0;

    protected void doInit()
    {
        super.doInit();

        activity = MARSDK.getInstance().getContext();
    }

    protected void doLoad(String _adid)
    {
        super.doLoad(_adid);

        mBannerView = new ATBannerView(activity);

        // 设置横幅广告请求广告位ID
        mBannerView.setPlacementId(_adid);

        // In landscape the width is half the screen, the same width generateBannerViewContainer
        // gives the container; in portrait it is the full screen width.
        int width = 0;

        if (MARSDK.getInstance().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 当前为横屏
            width = activity.getResources().getDisplayMetrics().widthPixels/2;
        }else {// 当前为竖屏
            width = activity.getResources().getDisplayMetrics().widthPixels;
        }

        // 设置屏幕自适应的广告位尺寸
        int height = (int) (width/6.4f);
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", width);  // 广告位的宽
        localMap.put("key_height", height);  // 广告位的高

        // The size map is handed to the SDK with the request. For example, a 1080 px portrait
        // width gives a height of (int)(1080/6.4f) = 168, and a 2400 px landscape screen gives
        // width 1200 and height 187.
        mBannerView.setLocalExtra(localMap);
        mBannerView.setBackgroundColor(Color.WHITE);

        //设置广告事件监听
        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                // 广告请求成功时的调用
                onLoad(true, null);

                // 获取广告价值 Download revenue
                if (isBidding)
                {
                    mAdRevenue = 0.0;
                    // Every null check must pass before the revenue is used; otherwise mAdRevenue
                    // stays 0.0 and the fallback below applies.
                    if (mBannerView != null && mBannerView.checkAdStatus() != null) {
                        ATAdStatusInfo adStatusInfo = mBannerView.checkAdStatus();
                        if (adStatusInfo.getATTopAdInfo() != null) {
                            ATAdInfo atAdInfo = adStatusInfo.getATTopAdInfo();
                            if (atAdInfo != null) {
                                mAdRevenue = atAdInfo.getPublisherRevenue();
                                setRevenue(mAdRevenue);
                                Log.d("MARSDK-AD", "Banner AdRevenue: " + mAdRevenue);
                            }
                        }
                    }
                    // mAdRevenue starts each load at 0.0, so a bidding load with no top ad info
                    // reports 0.001 instead of zero.
                    if (mAdRevenue == 0) setRevenue(0.001);
                }

                // This is sent after the revenue is set, whether or not the load was a bidding
                // load.
                onTopOnAdCallBack(genTopOnEvent("mar_banner_ad"),"ad_load_success");
            }

            @Override
            public void onBannerFailed(AdError adError) {
                // 当广告请求失败调用该方法，返回AdError对象，对象中有详细的错误码及错误信息
                onLoad(false, adError.toString());
                onTopOnAdCallBack(genTopOnEvent("mar_banner_ad"),"ad_load_failed");
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                // 当广告被点击时的调用
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_banner_ad"),"ad_click");
                onClick();

            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                // 当广告展示成功时的调用
                ecpm = atAdInfo.getEcpm();
                onShow(true, atAdInfo.toString());

                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_banner_ad"),"ad_play");
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                // 当广告被关闭时的调用
                hide();
            }

            // Auto-refreshed banners change neither the revenue nor ecpm; they keep the values
            // from the first load.
            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                // 自动刷新失败
                Log.e("MARSDK-AD", "onBannerAutoRefreshFail:"+adError.getFullErrorInfo());

            }

        });
        //调用加载方法
        mBannerView.loadAd();
    }

    protected void doShow()
    {
        super.doShow();

        // The old container is emptied first, so the banner view has no parent when it is added to
        // the new container, and leaves the content frame.
        if (bannerAdContainer != null) {
            bannerAdContainer.removeAllViews();
            if (bannerAdContainer.getParent() != null) {
                ((ViewGroup) bannerAdContainer.getParent()).removeView(bannerAdContainer);
            }
        }

        // Each show adds a fresh container to the content frame.
        bannerAdContainer = generateBannerViewContainer(MARSDK.getInstance().getContext(), showPos);

        // mBannerView is null until doLoad runs; in that case the new container is left empty.
        if (mBannerView != null) {
            // The params are LinearLayout.LayoutParams because the container is a LinearLayout:
            // full width, with height from the banner.
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerAdContainer.addView(mBannerView, lp);
        }
    }

    protected void doHide()
    {
        super.doHide();

        if(bannerAdContainer != null) {
            bannerAdContainer.setVisibility(View.GONE);
        }

        onHide();
        onTopOnAdCallBack(genTopOnEvent("mar_banner_ad"),"ad_hide");
    }

    /**
     * Builds a vertical LinearLayout, adds it to the content frame and returns it. Its width is
     * the full screen width in portrait and half of it in landscape, and it is centred
     * horizontally. A pos of 1 places it at the top; any other value places it at the bottom.
     */
    public static ViewGroup generateBannerViewContainer(Activity activity, int pos) {
        FrameLayout contentParent = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.FILL_HORIZONTAL);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams lp = null;
        if (MARSDK.getInstance().getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {// 当前为横屏
            lp = new LinearLayout.LayoutParams(width/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {// 当前为竖屏
            lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The layout is added before its gravity is set. FrameLayout.addView turns the
        // LinearLayout params into FrameLayout.LayoutParams, and the casts below depend on that.
        contentParent.addView(layout, lp);
        // pos 为 1 时显示在顶部，否则显示在底部
        if (pos == 1) {
            ((FrameLayout.LayoutParams)layout.getLayoutParams()).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        else {
            ((FrameLayout.LayoutParams)layout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        // The gravity is changed on params that are already attached, so a new layout pass is
        // requested for it to take effect.
        layout.requestLayout();
        return layout;
    }
}
