/*
 * Drives the TopOn splash flow on Robolectric. Starting the example game fills the ad list in the
 * shared TopOnAdCtrl instance and launches a splash activity whose class follows the screen
 * orientation. The tests then check how that activity closes: on a timeout, on a click, and on a
 * failed fill. The last test feeds TA_SPLASH_* settings through parseParams and loadTopOnSplash
 * and reads back which fallback mediation request info the splash ad gets. Each test is bracketed
 * by TestSupport.reset() and TestSupport.settle(), since the controller is one instance reached
 * through Inst().
 */
package com.torlavio.sdk.gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.network.gdt.GDTATRequestInfo;
import com.anythink.network.ks.KSATRequestInfo;
import com.anythink.network.mintegral.MintegralATRequestInfo;
import com.anythink.network.sigmob.SigmobiATRequestInfo;
import com.anythink.network.toutiao.TTATRequestInfo;

import com.torlavio.example.GameActivity;
import com.torlavio.sdk.TestSupport;
import com.torlavio.sdk.gg.topon.LangSplashActivity;
import com.torlavio.sdk.gg.topon.SplashAdActivity;
import com.torlavio.sdk.gg.topon.v2.TopOnAdCtrl;

import com.torlavio.stub.AdFill;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    @Test
    public void startBuildsOneAdPerConfiguredTypeAndTheSplashOpensPortrait() {
        GameActivity game = TestSupport.startGame();
        TopOnAdCtrl ctrl = TopOnAdCtrl.Inst();
        assertEquals(9, ctrl.allAdList.size());
        assertTrue(ctrl.getIntersFlag());

        // getNextStartedActivity removes the intent from the shadow's queue, so this reads the
        // launch that startGame triggered.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the splash through create, start and resume with the game's own intent,
        // after which it is expected to have registered itself in SplashAdActivity.inst.
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class, started).setup().get();
        assertEquals(splash, SplashAdActivity.inst);
        // Moving the clock 5000 ms with no ad event is enough for the portrait splash to finish
        // itself.
        TestSupport.advance(5000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void landscapeOpensLangSplashAndAClickClosesIt() {
        // The qualifier must be set before startGame, because the splash class is chosen from the
        // configuration at launch.
        RuntimeEnvironment.setQualifiers("+land");
        GameActivity game = TestSupport.startGame();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(LangSplashActivity.class.getName(), started.getComponent().getClassName());
        LangSplashActivity splash = Robolectric.buildActivity(LangSplashActivity.class, started).setup().get();
        ViewGroup container = (ViewGroup) splash.findViewById(android.R.id.content);
        ((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashThatGetsNoFillClosesTheOpenSplashActivity() {
        GameActivity game = TestSupport.startGame();
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // AdFill answers the stub ad requests; marking this placement as no-fill makes the
        // showSplash request below fail.
        AdFill.setNoFill("b62b0142a4c5b6", true);
        TopOnAdCtrl.Inst().showSplash();
        TestSupport.idle();
        assertTrue(splash.isFinishing());
        // The splash intent was already taken off the queue above, so null here means the failure
        // launched no further activity.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theFallbackRequestInfoFollowsTheDelayType() throws Exception {
        TestSupport.host(new HashMap<String, String>());
        Map<String, String> keys = new HashMap<>();
        keys.put("TA_SPLASH_DELAY_APP_ID", "app");
        keys.put("TA_SPLASH_DELAY_POS_ID", "pos");
        keys.put("TA_SPLASH_DELAY_ADSOURCE_ID", "source");
        // The keys map grows across the checks below, so the order of the puts decides which types
        // already have the IDs they need.
        assertEquals(GDTATRequestInfo.class, requestInfoFor("TencentAds", keys).getClass());
        assertEquals(KSATRequestInfo.class, requestInfoFor("Kuaishou", keys).getClass());
        assertNull(requestInfoFor("Unknown", keys));
        // Pangle yields a TTATRequestInfo that carries the ad source ID and runs in template mode.
        TTATRequestInfo pangle = (TTATRequestInfo) requestInfoFor("Pangle", keys);
        assertEquals("source", pangle.getAdSourceId());
        assertTrue(pangle.isTemplateMode());
        // Mintegral needs the app key and placement, Sigmob the app key.
        assertNull(requestInfoFor("Mintegral", keys));
        assertNull(requestInfoFor("Sigmob", keys));
        // With only the app key added, Sigmob gets its info, while Mintegral stays null until the
        // placement ID follows.
        keys.put("TA_SPLASH_THIRD_APPKEY", "key");
        assertEquals(SigmobiATRequestInfo.class, requestInfoFor("Sigmob", keys).getClass());
        assertNull(requestInfoFor("Mintegral", keys));
        keys.put("TA_SPLASH_THIRD_PLACEMENT_ID", "placement");
        assertEquals(MintegralATRequestInfo.class, requestInfoFor("Mintegral", keys).getClass());
        // Without the source ID no fallback is given, whatever the type.
        keys.remove("TA_SPLASH_DELAY_ADSOURCE_ID");
        assertNull(requestInfoFor("TencentAds", keys));
    }

    /**
     * Copies the keys so that the delay type set here never lands in the caller's map. It then
     * parses them as plugin parameters, rebuilds the splash ad, and returns that ad's fallback
     * info or null. For example, type Sigmob with only app, pos and source gives null until
     * TA_SPLASH_THIRD_APPKEY is added.
     */
    private ATMediationRequestInfo requestInfoFor(String type, Map<String, String> keys) throws Exception {
        Map<String, String> overrides = new HashMap<>(keys);
        overrides.put("TA_SPLASH_DELAY_TYPE", type);
        TopOnAdCtrl.Inst().parseParams(TestSupport.params(overrides));
        TopOnAdCtrl.Inst().loadTopOnSplash();
        return TopOnAdCtrl.Inst().getSplashAds().getMediationRequestInfo();
    }
}
