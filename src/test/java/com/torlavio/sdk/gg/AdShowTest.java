/*
 * Exercises each ad format that the TopOn controller draws into the game's content view: banner,
 * native banner, big picture, interstitial, native and template interstitial, reward video, float
 * icon, lucency and native splash. Every test starts the full example game after reset and drives
 * time through the main looper. Views are found by walking the content tree by class, by resource
 * name or by the 关闭 label. Results come from TestSupport.results and from counted Analytics
 * events, and teardown waits for pending real-name requests.
 */
package com.torlavio.sdk.gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.torlavio.example.GameActivity;
import com.torlavio.sdk.TestSupport;
import com.torlavio.sdk.gg.topon.v2.NativeTmpIntersAd;
import com.torlavio.sdk.gg.topon.v2.TopOnAdCtrl;
import com.torlavio.stub.AdFill;
import com.torlavio.stub.Analytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdShowTest {
    private GameActivity game;
    private TopOnAdCtrl ctrl;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        game = TestSupport.startGame();
        // Read after reset, which refreshes this same controller object.
        ctrl = TopOnAdCtrl.Inst();
    }

    private ViewGroup content() {
        return game.findViewById(android.R.id.content);
    }

    /**
     * Walks depth-first with parents before children, so views added later come later in the list.
     */
    private <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The last ad view added to the game's content. */
    private ATNativeAdView lastNativeView() {
        // The newest ad view is taken as the last match, since it was added after the older ones.
        List<ATNativeAdView> views = find(content(), ATNativeAdView.class);
        return views.get(views.size() - 1);
    }

    private View byName(View root, String name) {
        // Resolves an id by its resource name in the game's package, as the ad layouts name their
        // views.
        return root.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    private void clickClose() {
        // Searches buttons in tree order and clicks only the first one labelled 关闭.
        for (Button button : find(content(), Button.class)) {
            if ("关闭".contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no close button");
    }

    /** The analytics events of that name whose key has that value. */
    private int events(String name, String key, String value) throws Exception {
        int count = 0;
        for (Analytics.Event event : Analytics.getEvents()) {
            if (event.name.equals(name) && event.data.getString(key).equals(value)) {
                count++;
            }
        }
        return count;
    }

    private int showEvents(String adType) throws Exception {
        return events("ad_show", "adType", adType);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    @Test
    public void bannerShowsAtTopOrBottomAndHides() {
        ctrl.showBanner(1);
        View top = content().getChildAt(content().getChildCount() - 1);
        // showBanner(1) puts the banner at the top, centred; showBanner(0) below puts it at the
        // bottom.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) top.getLayoutParams()).gravity);
        assertEquals("Banner ad\n", TestSupport.text(find(top, ATBannerView.class).get(0)));
        ctrl.hideBanner();
        // Hiding sets the container GONE rather than removing it.
        assertEquals(View.GONE, top.getVisibility());

        // Lets work posted by the hide finish before the next show.
        TestSupport.idle();
        ctrl.showBanner(0);
        View bottom = content().getChildAt(content().getChildCount() - 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
        assertEquals("Banner ad\n", TestSupport.text(bottom));
    }

    @Test
    public void nativeBannerShowsItsMaterialAndHides() {
        ctrl.showNativeBanner();
        ATNativeAdView view = lastNativeView();
        assertEquals("Ad title", ((TextView) byName(view, "mar_banner_title")).getText().toString());
        // Showing the native banner reports result 102 with message 1.
        assertTrue(TestSupport.results.contains("102:1"));
        ctrl.hideNativeBanner();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void nativeBigPictureShowsTheMediaAndAClickHidesIt() throws Exception {
        ctrl.showNativeBig();
        ATNativeAdView view = lastNativeView();
        View imageArea = byName(view, "ad_img_area");
        assertEquals("Native ad\n", TestSupport.text(imageArea));
        imageArea.performClick();
        // A click on the media hides the whole ad view.
        assertEquals(View.GONE, view.getVisibility());
        // The used ad loads again, into a new view that a later show adds.
        TestSupport.idle();
        ctrl.showNativeBig();
        assertEquals(View.VISIBLE, lastNativeView().getVisibility());
        assertFalse(view == lastNativeView());
        // The close button hides it as a click does.
        byName(lastNativeView(), "mar_bigpic_close_btn").performClick();
        assertEquals(View.GONE, lastNativeView().getVisibility());
        // One hide comes from the click and one from the close button.
        assertEquals(2, events("mar_native_big_ad", "mar_ad_action", "ad_hide"));
    }

    @Test
    public void interstitialShowsAndItsCloseGives101() {
        ctrl.showInters();
        assertTrue(TestSupport.text(content()).contains("Interstitial ad"));
        clickClose();
        // Closing reports 101 with message 0.
        assertTrue(TestSupport.results.contains("101:0"));
        assertFalse(TestSupport.text(content()).contains("Interstitial ad"));
        TestSupport.idle();
        // After the close and an idle, a new interstitial is ready.
        assertTrue(ctrl.getIntersFlag());
    }

    @Test
    public void aFailedIdGivesWayToTheNextOnTheTickAndANotReadyShowReloads() throws Exception {
        // With the first ID set to no-fill, the hide leads to a failed load and no ad is ready.
        AdFill.setNoFill("b62b01461a0f77", true);
        ctrl.intersAd.hide();
        TestSupport.idle();
        assertFalse(ctrl.intersAd.getFlag());
        // Ten seconds of looper time let the tick move on to the next ID, b62b01461a0f78, which
        // fills.
        TestSupport.advance(10000);
        assertTrue(ctrl.intersAd.getFlag());
        ctrl.showInters();
        assertEquals("b62b01461a0f78", lastShowAdId());

        AdFill.setNoFill("b62b01461a0f78", true);
        // The close triggers a reload from the second ID, which now fails, so no ad is ready.
        clickClose();
        TestSupport.idle();
        assertFalse(ctrl.intersAd.getFlag());
        AdFill.setNoFill("b62b01461a0f78", false);
        // A show while not ready draws nothing but starts a load, which now fills and sets the
        // flag after idle.
        ctrl.showInters();
        assertFalse(TestSupport.text(content()).contains("Interstitial ad"));
        TestSupport.idle();
        assertTrue(ctrl.intersAd.getFlag());
    }

    private String lastShowAdId() throws Exception {
        String adId = null;
        for (Analytics.Event event : Analytics.getEvents()) {
            if (event.name.equals("ad_show")) {
                adId = event.data.getString("adId");
            }
        }
        return adId;
    }

    @Test
    public void nativeInterstitialShowsAndItsCloseGives101() {
        ctrl.showNativeInters();
        ATNativeAdView view = lastNativeView();
        assertEquals("Ad description", ((TextView) byName(view, "mar_inters_desc")).getText().toString());
        byName(view, "mar_inters_close").performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(TestSupport.results.contains("101:0"));
    }

    @Test
    public void nativeTemplateInterstitialUsedDirectly() {
        NativeTmpIntersAd ad = new NativeTmpIntersAd();
        // A template interstitial can be built, loaded and shown on its own, outside the
        // controller.
        ad.init(AdInst.AdType.nativeInters, new String[]{"b62b0150a1b2c3"});
        TestSupport.idle();
        assertTrue(ad.getFlag());
        ad.show();
        ATNativeAdView view = lastNativeView();
        assertEquals("Ad title", ((TextView) byName(view, "mar_inters_title")).getText().toString());
        byName(view, "mar_inters_close").performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(TestSupport.results.contains("101:0"));
    }

    @Test
    public void rewardVideoRewardsOnlyAfterItsPlayTime() {
        ctrl.showVideo();
        TestSupport.advance(ATRewardVideoAd.PLAY_TIME_MS);
        clickClose();
        // The full play time and then a close give the reward, 100:1.
        assertEquals("100:1", last());

        TestSupport.idle();
        ctrl.showVideo();
        TestSupport.advance(ATRewardVideoAd.PLAY_TIME_MS / 2);
        clickClose();
        // Half the play time and then a close give 100:0, no reward.
        assertEquals("100:0", last());

        // With the video ID set to no-fill, the reload after the last close fails, so the next
        // show reports 100:0 at once and draws nothing.
        AdFill.setNoFill("b62b0147b7c4e5", true);
        TestSupport.idle();
        TestSupport.results.clear();
        ctrl.showVideo();
        assertEquals("100:0", last());
        assertFalse(TestSupport.text(content()).contains("Reward video"));
    }

    private String last() {
        return TestSupport.results.get(TestSupport.results.size() - 1);
    }

    private DisplayMetrics screen() {
        DisplayMetrics metrics = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    @Test
    public void floatIconShowsAtItsRatioPosition() {
        ctrl.showFloatIcon(0.8, 0.1);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lastNativeView().getLayoutParams();
        // Margins are the screen size times the ratios, truncated; a 480 px wide screen gives 384
        // at 0.8.
        assertEquals((int) (screen().widthPixels * 0.8), lp.leftMargin);
        assertEquals((int) (screen().heightPixels * 0.1), lp.topMargin);
        // A short advance lets layout run so the icon has its measured size.
        TestSupport.advance(100);
        View icon = byName(lastNativeView(), "ad_icon_backgrand_container");
        // The icon container is 72 dp square: 72 times density, rounded, in pixels.
        assertEquals(Math.round(72 * screen().density), icon.getWidth());
        assertEquals(Math.round(72 * screen().density), icon.getHeight());
    }

    @Test
    public void lucencyShowsAtItsPositionAndRefreshesEvery30sKeepingThePeriodOverPause() throws Exception {
        ctrl.showNativeLucency(0.5, 0.25);
        ATNativeAdView first = lastNativeView();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) first.getLayoutParams();
        assertEquals((int) (screen().widthPixels * 0.5), lp.leftMargin);
        assertEquals((int) (screen().heightPixels * 0.25), lp.topMargin);
        // Lucency shows are counted as ad_show events whose adType is nativeLucency.
        assertEquals(1, showEvents("nativeLucency"));

        // After 30 s the lucency refreshes by itself, with a new show event and a new view.
        TestSupport.advance(30000);
        assertEquals(2, showEvents("nativeLucency"));
        ATNativeAdView refreshed = lastNativeView();
        assertFalse(first == refreshed);
        assertTrue(TestSupport.text(refreshed).contains("Native ad"));

        // Paused for about 2 s of wall time: the refresh comes 30 s less the pause after resume.
        TestSupport.advance(10000);
        TestSupport.gameController.pause();
        Thread.sleep(2000);
        // Sixty seconds of looper time while paused bring no refresh.
        TestSupport.advance(60000);
        assertEquals(2, showEvents("nativeLucency"));
        TestSupport.gameController.resume();
        TestSupport.advance(27000);
        assertEquals(2, showEvents("nativeLucency"));
        // The third show comes between 27 s and 28.5 s after resume, that is 30 s less the 2 s
        // pause.
        TestSupport.advance(1500);
        assertEquals(3, showEvents("nativeLucency"));

        // Closed, it shows again on the game's next show.
        byName(lastNativeView(), "mar_lucency_close").performClick();
        assertEquals(View.GONE, lastNativeView().getVisibility());
        ctrl.showNativeLucency(0.5, 0.25);
        assertEquals(View.VISIBLE, lastNativeView().getVisibility());
    }

    @Test
    public void nativeSplashCountsDownAndHidesAfter5s() throws Exception {
        ctrl.showNativeSplash();
        ATNativeAdView view = lastNativeView();
        TextView close = (TextView) byName(view, "mar_splash_close");
        // The countdown starts at 5 s and drops by one each second, so after 1 s it reads 跳过 4s.
        TestSupport.advance(1000);
        assertEquals("跳过 4s", close.getText().toString());
        // Three more seconds bring it to 1 s with the view still attached.
        for (int second = 2; second <= 4; second++) {
            TestSupport.advance(1000);
        }
        assertEquals("跳过 1s", close.getText().toString());
        assertTrue(view.getParent() != null);
        TestSupport.advance(1000);
        // At 5 s the view is detached from its parent and one hide event is sent.
        assertNull(view.getParent());
        assertEquals(1, splashHides());

        // A skip ends the countdown, and a show right after counts the full 5 s again.
        TestSupport.idle();
        ctrl.showNativeSplash();
        TestSupport.advance(1500);
        byName(lastNativeView(), "mar_splash_close").performClick();
        ctrl.showNativeSplash();
        view = lastNativeView();
        // Reading 1 s left at 4.5 s after the new show means the count restarted at 5 rather than
        // continuing the skipped one.
        TestSupport.advance(4500);
        assertEquals("跳过 1s", ((TextView) byName(view, "mar_splash_close")).getText().toString());
        // Two hides so far: the earlier timeout and the skip.
        assertEquals(2, splashHides());
        TestSupport.advance(1000);
        assertNull(view.getParent());
        // The new countdown ends at 5 s with the third hide.
        assertEquals(3, splashHides());

        // A second show while shown starts the countdown once more, not twice.
        TestSupport.idle();
        ctrl.showNativeSplash();
        TestSupport.advance(500);
        ctrl.showNativeSplash();
        TestSupport.advance(1000);
        // One second after the second show it reads 4s, so only one countdown is ticking.
        assertEquals("跳过 4s", ((TextView) byName(lastNativeView(), "mar_splash_close")).getText().toString());
    }

    private int splashHides() throws Exception {
        return events("mar_native_splash_ad", "mar_ad_action", "ad_hide");
    }
}
