package com.torlavio.sdk.gg;

import android.os.Handler;
import android.os.Looper;

import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.platform.MARPlatform;

/**
 * One ad slot: loads its IDs in turn, moving to the next ID after a failed load, and loads again
 * once a shown ad has been hidden. The subclasses do the network's work in the do* hooks and
 * report back through the on* callbacks.
 */
public class AdInst {
    private static final String TAG = "MARSDK-AD";

    public enum AdType {banner, nativeBanner, nativeBig, inters, nativeInters, video, floatIcon, nativeLucency, nativeSplash}

    /**
     * Banner position: 1 top, anything else bottom.
     */
    public int showPos;
    /**
     * Float icon and lucency positions, as ratios of the screen's width and height.
     */
    public double floatIconPosX;
    public double floatIconPosY;
    public double lucencyPosX;
    public double lucencyPosY;

    protected AdType adType;
    private String[] adIds;
    /**
     * This advances only on a failed load and wraps after the last ID. With 3 IDs the order is 0,
     * 1, 2, 0.
     */
    private int idIndex = 0;
    /**
     * loaded and loading are both false only after a failed load or a hide, and that is the state
     * tick reloads.
     */
    private boolean loaded = false;
    private boolean loading = false;
    /**
     * onHide sets this and load clears it, so the posted reload and show's reload don't both run.
     */
    private boolean used = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * ids must be non-empty, because load indexes adIds[idIndex] and onLoad takes the length as a
     * modulus.
     */
    public void init(AdType adType, String[] ids) {
        this.adType = adType;
        this.adIds = ids;
        doInit();
        load();
    }

    /**
     * The flags are reset before doLoad, so an onLoad called from inside doLoad is not
     * overwritten.
     */
    private void load() {
        used = false;
        loaded = false;
        loading = true;
        Log.d(TAG, adType + " load " + adIds[idIndex]);
        doLoad(adIds[idIndex]);
    }

    /**
     * Loaded and ready to show.
     */
    public boolean getFlag() {
        return loaded;
    }

    public void show() {
        // An ad hidden just now is shown again (the lucency refresh): take the fresh load first.
        if (used) {
            load();
        }
        doShow();
    }

    public void hide() {
        doHide();
    }

    protected void doInit() {
    }

    protected void doLoad(String adId) {
    }

    protected void doShow() {
    }

    protected void doHide() {
    }

    protected void onLoad(boolean suc, String msg) {
        loading = false;
        loaded = suc;
        if (!suc) {
            Log.w(TAG, adType + " load failed: " + msg);
            // The next load tries the next ID. That load is started by the following tick.
            idIndex = (idIndex + 1) % adIds.length;
        }
    }

    protected void onShow(boolean suc, String msg) {
        if (suc) {
            AdEvent event = genAdEvent();
            // The event is reported only for a successful show.
            MARPlatform.getInstance().ssReportEvent("ad_show", event.toJSON());
        } else {
            Log.w(TAG, adType + " show failed: " + msg);
        }
    }

    protected void onClick() {
        Log.d(TAG, adType + " clicked");
    }

    /**
     * The shown ad is used: load again, once the hide in progress has finished with the old view.
     */
    protected void onHide() {
        loaded = false;
        used = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If show reloaded in between, used is already false and this is skipped.
                if (used) {
                    load();
                }
            }
        });
    }

    protected void onResult(boolean suc) {
        Log.d(TAG, adType + " result: " + suc);
    }

    protected AdEvent genAdEvent() {
        AdEvent event = new AdEvent();
        event.adType = adType.name();
        // This is the ID that loaded, because idIndex moves only on a failed load.
        event.adId = adIds[idIndex];
        return event;
    }

    /**
     * Called on AdCtrl's timer: an ad that is neither ready nor loading loads again.
     */
    protected void tick() {
        if (!loaded && !loading) {
            load();
        }
    }
}
