/*
 * Loads and shows a TopOn interstitial for a placement id. doLoad creates the ATInterstitial and a
 * listener that passes the SDK's load, show, click, close and video events to the base-class
 * callbacks and to onTopOnAdCallBack. doShow calls mInterstitialAd without a null check, so doLoad
 * must run before it. doShow shows the ad only if it is ready; otherwise it starts another load.
 * doHide reports the close through MARSDK.onResult.
 */
package com.torlavio.sdk.gg.topon.v2;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.torlavio.sdk.MARSDK;

public class IntersAd extends TopOnAdInst {

    private ATInterstitial mInterstitialAd;

    protected void doInit()
    {
        super.doInit();
    }

    protected void doLoad(String _adid)
    {
        super.doLoad(_adid);

        //设置广告请求ID
        mInterstitialAd = new ATInterstitial(MARSDK.getInstance().getContext(), _adid);
        //广告事件监听设置
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // 广告请求成功时的调用
                onLoad(true, null);

                // 获取广告价值 Download revenue
                if (mInterstitialAd.checkAdStatus() != null && mInterstitialAd.checkAdStatus().getATTopAdInfo() != null)
                {
                    double adRevenue = mInterstitialAd.checkAdStatus().getATTopAdInfo().getPublisherRevenue();
                    ecpm = mInterstitialAd.checkAdStatus().getATTopAdInfo().getEcpm();
                    setRevenue(adRevenue);
                }
                else {
                    setRevenue(0.001);
                    ecpm = 1;
                }
                Log.d("MARSDK-AD", "IntersAd AdRevenue: " + ecpm);

                onTopOnAdCallBack(genTopOnEvent("mar_inters_ad"),"ad_load_success");
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                // 当广告请求失败调用该方法，返回AdError对象，对象中有详细的错误码及错误信息
                onLoad(false, adError.toString());
                onTopOnAdCallBack(genTopOnEvent("mar_inters_ad"),"ad_load_failed");
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                // 当广告被点击时的调用
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_inters_ad"),"ad_click");
                onClick();
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                // 当广告展示成功时的调用
                TopOnAdCtrl.Inst().eventReport(2, atAdInfo);

                // For a video interstitial, onShow is also called from onInterstitialAdVideoStart,
                // so one impression can reach onShow twice.
                onShow(true, null);
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_inters_ad"),"ad_play");
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                // 当广告被关闭时的调用
                hide();

                // The hide event goes out after hide() has run.
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_inters_ad"),"ad_hide");
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                // 视频广告开始播放的回调
                onShow(true, null);
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_inters_video_ad"),"ad_play");
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                // 视频广告结束播放的回调
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_inters_video_ad"),"ad_play_success");
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                // 视频广告播放过程中失败，会在该方法里返回码及相关信息
                onShow(false, adError.toString());
                // A video that fails while playing reports onShow(false) with the error text, and
                // the event is sent without ad info.
                onTopOnAdCallBack(genTopOnEvent("mar_inters_video_ad"),"ad_play_failed");
            }
        });
        mInterstitialAd.load();
    }

    protected void doShow()
    {
        super.doShow();

        // A ready ad is shown on MARSDK's context.
        if (mInterstitialAd.isAdReady()) {
            mInterstitialAd.show(MARSDK.getInstance().getContext());
        } else {
            // When the ad is not ready nothing is shown. The load only prepares the ad, so a later
            // doShow is needed to display it.
            mInterstitialAd.load();
        }
    }

    protected void doHide()
    {
        super.doHide();

        onHide();
        //返回广告关闭事件
        MARSDK.getInstance().onResult(101, "0");
    }
}
