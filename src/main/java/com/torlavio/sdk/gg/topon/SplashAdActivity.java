/*
 * Hosts the splash ad in a full-screen container. It exposes the live activity through a static
 * field so the activity can be closed from outside.
 */
package com.torlavio.sdk.gg.topon;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.anythink.splashad.api.ATSplashAd;
import com.torlavio.sdk.gg.topon.v2.TopOnAdCtrl;

/**
 * Shows the loaded splash ad full screen; TopOnAdCtrl finishes it when the splash closes.
 */
public class SplashAdActivity extends Activity {
    public static SplashAdActivity inst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inst = this;
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        ATSplashAd splashAd = TopOnAdCtrl.Inst().getSplashAds();
        if (splashAd != null && splashAd.isAdReady()) {
            splashAd.show(this, container);
        } else {
            // With no ready splash ad, the activity closes at once.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points here, so destroying an older splash
        // activity does not clear a newer one.
        if (inst == this) {
            inst = null;
        }
    }
}
