/*
 * The ID arrays must be filled before initAd. initAd then builds one AdInst for each ad type whose
 * array is non-empty, keeps it in that type's field and in allAdList, and groups banners and
 * interstitials in their type lists. The show and hide methods act on those fields and do nothing
 * for a type with no IDs. A main-thread timer, started by initAd and reposting itself, ticks every
 * ad every ten seconds, so an ad that is not ready loads again.
 */
package com.torlavio.sdk.gg;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad plugin's controller: one AdInst per configured ad type, the game's show and hide calls,
 * and a timer that lets each ad reload when it is not ready.
 */
public abstract class AdCtrl {
    /**
     * 10 * 1000 ms: an ad that is neither loaded nor loading retries at most once every ten
     * seconds.
     */
    private static final int TICK_INTERVAL_MS = 10 * 1000;

    /**
     * Every built instance, in build order; the timer ticks each of them.
     */
    protected List<AdInst> allAdList = new ArrayList<>();
    protected List<AdInst> bannerTypeList = new ArrayList<>();
    protected List<AdInst> intersTypeList = new ArrayList<>();

    protected AdInst bannerAd;
    protected AdInst nativeBannerAd;
    protected AdInst intersAd;
    protected AdInst nativeIntersAd;
    protected AdInst videoAd;
    protected AdInst nativeBigAd;
    protected AdInst floatIconAd;
    protected AdInst nativeLucencyAd;
    protected AdInst nativeSplashAd;
    /**
     * The banner or native banner last shown and not yet hidden; null when there is none.
     */
    protected AdInst bannerShowing;
    protected boolean isInoutControllerPass;

    protected String[] bannerIdList;
    protected String[] intersIdList;
    protected String[] videoIdList;
    protected String[] nativeIntersIdList;
    protected String[] nativeBigIdList;
    protected String[] nativeBannerIdList;
    protected String[] floatIconIdList;
    protected String[] nativeLucencyIdList;
    protected String[] nativeSplashIdList;

    private final Handler tickHandler = new Handler(Looper.getMainLooper());
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Iterates over a copy, so the list may change during a tick without breaking the
            // loop.
            for (AdInst ad : new ArrayList<>(allAdList)) {
                ad.tick();
            }
            // Reposting itself keeps the timer running on the main thread after a single initial
            // post.
            tickHandler.postDelayed(this, TICK_INTERVAL_MS);
        }
    };

    protected abstract AdInst genAd(AdInst.AdType adType);

    public void initAd() {
        bannerAd = addAd(AdInst.AdType.banner, bannerIdList, bannerTypeList, bannerAd);
        nativeBannerAd = addAd(AdInst.AdType.nativeBanner, nativeBannerIdList, bannerTypeList, nativeBannerAd);
        intersAd = addAd(AdInst.AdType.inters, intersIdList, intersTypeList, intersAd);
        nativeIntersAd = addAd(AdInst.AdType.nativeInters, nativeIntersIdList, intersTypeList, nativeIntersAd);
        videoAd = addAd(AdInst.AdType.video, videoIdList, null, videoAd);
        nativeBigAd = addAd(AdInst.AdType.nativeBig, nativeBigIdList, null, nativeBigAd);
        floatIconAd = addAd(AdInst.AdType.floatIcon, floatIconIdList, null, floatIconAd);
        nativeLucencyAd = addAd(AdInst.AdType.nativeLucency, nativeLucencyIdList, null, nativeLucencyAd);
        nativeSplashAd = addAd(AdInst.AdType.nativeSplash, nativeSplashIdList, null, nativeSplashAd);
        // Removing any pending tick first keeps a second initAd call from starting a second timer
        // chain.
        tickHandler.removeCallbacks(tickRunnable);
        tickHandler.postDelayed(tickRunnable, TICK_INTERVAL_MS);
    }

    /**
     * Builds the instance for a non-empty ID list; with no IDs the current one is kept.
     */
    private AdInst addAd(AdInst.AdType adType, String[] ids, List<AdInst> typeList, AdInst current) {
        // For example, a null or empty videoIdList leaves videoAd as it was, null on first init,
        // so showVideo does nothing.
        if (ids == null || ids.length == 0) {
            return current;
        }
        AdInst ad = genAd(adType);
        // init also starts the first load, using the first ID in the list.
        ad.init(adType, ids);
        allAdList.add(ad);
        if (typeList != null) {
            typeList.add(ad);
        }
        return ad;
    }

    public void showSplash() {
    }

    public void showBanner(int pos) {
        if (bannerAd != null) {
            // The position is set before show, so it is in place when the ad shows (1 means top,
            // anything else bottom).
            bannerAd.showPos = pos;
            bannerAd.show();
            bannerShowing = bannerAd;
        }
    }

    public void hideBanner() {
        hideBannerType(bannerAd);
    }

    public void showNativeBanner() {
        if (nativeBannerAd != null) {
            nativeBannerAd.show();
            bannerShowing = nativeBannerAd;
        }
    }

    public void hideNativeBanner() {
        hideBannerType(nativeBannerAd);
    }

    private void hideBannerType(AdInst ad) {
        if (ad != null) {
            ad.hide();
            // The record is cleared only when this ad is the one shown. Hiding the plain banner
            // while the native banner is recorded leaves that record in place.
            if (bannerShowing == ad) {
                bannerShowing = null;
            }
        }
    }

    public void showInters() {
        show(intersAd);
    }

    public void showNativeInters() {
        show(nativeIntersAd);
    }

    public boolean getIntersFlag() {
        // False both when no interstitial is configured and when it has not loaded.
        return intersAd != null && intersAd.getFlag();
    }

    public boolean getNativeIntersFlag() {
        return nativeIntersAd != null && nativeIntersAd.getFlag();
    }

    public void showVideo() {
        show(videoAd);
    }

    public void hideVideo() {
        hide(videoAd);
    }

    public void showNativeBig() {
        show(nativeBigAd);
    }

    public void hideNativeBig() {
        hide(nativeBigAd);
    }

    public void showFloatIcon(double posX, double posY) {
        if (floatIconAd != null) {
            floatIconAd.floatIconPosX = posX;
            floatIconAd.floatIconPosY = posY;
            floatIconAd.show();
        }
    }

    public void hideFloatIcon() {
        hide(floatIconAd);
    }

    public void showNativeLucency(double posX, double posY) {
        if (nativeLucencyAd != null) {
            nativeLucencyAd.lucencyPosX = posX;
            nativeLucencyAd.lucencyPosY = posY;
            nativeLucencyAd.show();
        }
    }

    public void hideNativeLucency() {
        hide(nativeLucencyAd);
    }

    public void showNativeSplash() {
        show(nativeSplashAd);
    }

    public void hideNativeSplash() {
        hide(nativeSplashAd);
    }

    private void show(AdInst ad) {
        if (ad != null) {
            ad.show();
        }
    }

    private void hide(AdInst ad) {
        if (ad != null) {
            ad.hide();
        }
    }
}
