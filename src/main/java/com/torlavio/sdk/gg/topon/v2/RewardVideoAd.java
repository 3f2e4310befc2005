/*
 * Wraps a rewarded video ad: doLoad builds a new ATRewardVideoAd with a listener and starts
 * loading, and doShow shows it only when it is ready. The listener turns SDK callbacks into the
 * base class's onLoad, onShow, onClick and onResult calls and into reported events. isReward is
 * set by the reward callback and read when the ad closes, so the host gets code 100 with "1" only
 * if a reward came before the close; the flag is then reset for the next show.
 */
package com.torlavio.sdk.gg.topon.v2;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.torlavio.sdk.MARSDK;

public class RewardVideoAd extends TopOnAdInst {
    /**
     * Replaced by each doLoad; doShow needs a load to have created it.
     */
    private ATRewardVideoAd mRewardVideoAd;
    private boolean isReward=false;
    @Override
    protected void doInit() {
        super.doInit();
    }


    @Override
    protected void doLoad(final String adId) {
        mRewardVideoAd=new ATRewardVideoAd(MARSDK.getInstance().getContext(),adId);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                onLoad(true,null);
                onTopOnAdCallBack(genTopOnEvent("mar_reward_ad"),"ad_load_success");
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.e("MARSDK-AD", "onRewardedVideoAdFailed:" + adError.getFullErrorInfo());
                onLoad(false, adError.toString());
                onTopOnAdCallBack(genTopOnEvent("mar_reward_ad"),"ad_load_failed");
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                // The eCPM of the playing ad is stored for genAdEvent, which copies it into the
                // base AdEvent.
                ecpm = atAdInfo.getEcpm();
                onShow(true,null);
                Log.d("MARSDK-AD", "onRewardedVideoAdPlayStart ecpm:" + ecpm);
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_reward_ad"),"ad_play");
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                Log.d("MARSDK-AD", "onRewardedVideoAdPlayEnd");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                Log.e("MARSDK-AD", "onRewardedVideoAdPlayFailed:" + adError.getFullErrorInfo());
                // The result code 100 with "0" marks a failed play.
                onShow(false, adError.toString());
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_reward_ad"),"ad_play_failed");
                // onResult(false) ends the attempt without a reward, as the not-ready branch of
                // doShow does.
                onResult(false);
                //广告播放结束上报结果
                MARSDK.getInstance().onResult(100, "0");
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                Log.d("MARSDK-AD", "onRewardedVideoAdClosed:");
                // hide() runs first, then the event and both results; the flag is cleared only
                // after onResult, so both reports see the same value. Example: onReward then close
                // sends "1" and onResult(true); a close with no reward sends "0" and
                // onResult(false).
                hide();
                onTopOnAdCallBack(genTopOnEvent(atAdInfo,"mar_reward_ad"),"ad_hide");
                //广告播放结束上报结果
                MARSDK.getInstance().onResult(100, isReward ? "1": "0");
                onResult(isReward);
                isReward=false;
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                Log.i("MARSDK-AD","Reward onUserEarnedReward " + atAdInfo.getAdNetworkType());
                TopOnAdCtrl.Inst().eventReport(3,atAdInfo);
                isReward=true;
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                onClick();
            }
        });

        // The try event is sent before load() is called, so it comes before the success or failure
        // event of the same attempt.
        onTopOnAdCallBack(genTopOnEvent("mar_reward_ad"),"ad_try");
        mRewardVideoAd.load();
    }

    @Override
    protected void doShow() {
        super.doShow();
        if (mRewardVideoAd.isAdReady()){
            mRewardVideoAd.show(MARSDK.getInstance().getContext());
        }else{
            onShow(false,"isReady is false");
            onResult(false);
            MARSDK.getInstance().onResult(100, "0");
        }
    }

    @Override
    protected void doHide() {
        super.doHide();
        onHide();
    }
}
