/*
 * Tests the TopOn ad controller's bidding, eCPM reports, analytics gating and network tick. Each
 * test resets shared state, then starts either the full example game or a bare host with
 * overridden settings, where parseParams and init start the ad plugin alone. AdFill sets prices or
 * no-fill for each ad ID, and SDKServer serves the eCPM control file. Results reach the tests
 * through TestSupport.results, where reports() keeps only codes 112, 113, 115 and 116, and through
 * the Analytics events.
 */
package com.torlavio.sdk.gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.TestSupport;
import com.torlavio.sdk.gg.topon.v2.TopOnAdCtrl;
import com.torlavio.sdk.utils.StoreUtils;
import com.torlavio.stub.AdFill;
import com.torlavio.stub.Analytics;
import com.torlavio.stub.SDKServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdControlTest {
    /**
     * Set when the test object is built, before reset; reset copies fresh fields onto this same
     * object, so the reference stays current.
     */
    private final TopOnAdCtrl ctrl = TopOnAdCtrl.Inst();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Starts the ad plugin on a host whose settings differ from the shipped ones. */
    private void startAds(Map<String, String> overrides) throws Exception {
        TestSupport.host(overrides);
        // Starts the plugin from the overridden settings now held by MARSDK.
        ctrl.parseParams(MARSDK.getInstance().getSDKParams());
        ctrl.init();
        TestSupport.idle();
    }

    /** Waits until the control file has been read (its videoMinIPU is the last value set). */
    private void waitForControlFile(int videoMinIPU) throws InterruptedException {
        // The control file is fetched on another thread, so the test polls the private videoMinIPU
        // until it holds the expected value.
        TestSupport.waitFor(() -> {
            try {
                return (int) TestSupport.get(TopOnAdCtrl.class, ctrl, "videoMinIPU") == videoMinIPU;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void showAndCloseInters() {
        ctrl.showInters();
        closeFullScreen();
        TestSupport.idle();
    }

    private void rewardVideo() {
        ctrl.showVideo();
        // Advancing by the full play time lets the video earn its reward before the close.
        TestSupport.advance(ATRewardVideoAd.PLAY_TIME_MS);
        closeFullScreen();
        TestSupport.idle();
    }

    private void closeFullScreen() {
        View content = MARSDK.getInstance().getContext().findViewById(android.R.id.content);
        for (View view : content.getTouchables()) {
            if (view instanceof Button && "关闭".contentEquals(((Button) view).getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no close button");
    }

    private List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (String result : TestSupport.results) {
            // Keeps codes 112, 113, 115 and 116 as their three-digit prefix, so "115:..." becomes
            // "115".
            if (result.matches("11[2356]:.*")) {
                reports.add(result.substring(0, 3));
            }
        }
        return reports;
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    @Test
    public void biddingShowsTheHighestRevenueBannerAndHidesIt() throws Exception {
        Map<String, String> overrides = new HashMap<>();
        overrides.put("TA_BIDDING_ENABLE", "true");
        overrides.put("TA_BANNER_ID", "bid_a;bid_b;bid_c");
        AdFill.setPrice("bid_a", 3, 0.3);
        AdFill.setPrice("bid_b", 9, 0.9);
        AdFill.setPrice("bid_c", 5, 0.5);
        startAds(overrides);
        assertEquals(4, ctrl.bannerTypeList.size());

        // bid_b was given the largest values in AdFill, so it is the one expected to show.
        ctrl.showBanner(1);
        AdInst shown = ctrl.bannerShowing;
        assertEquals("bid_b", shown.genAdEvent().adId);
        ctrl.hideBanner();
        assertNull(ctrl.bannerShowing);
        ViewGroup content = MARSDK.getInstance().getContext().findViewById(android.R.id.content);
        // Hiding leaves the banner's container as the content's last child, but GONE.
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
    }

    @Test
    public void ecpmControlReportsIntersAndRewardsOverTheFetchedFloors() throws Exception {
        AdFill.setPrice("b62b01461a0f77", 25, 0.025);
        AdFill.setPrice("b62b0147b7c4e5", 12, 0.012);
        TestSupport.startGame();
        // Waiting for videoMinIPU 2 shows that the shipped control file has been read.
        waitForControlFile(2);
        showAndCloseInters();
        showAndCloseInters();
        assertEquals(List.of("112", "112"), reports());
        showAndCloseInters();
        // The third interstitial adds a 115 after its own 112.
        assertEquals(List.of("112", "112", "112", "115"), reports());

        TestSupport.results.clear();
        rewardVideo();
        assertEquals(List.of("113"), reports());
        rewardVideo();
        rewardVideo();
        // The third reward adds 116 before its own 113.
        assertEquals(List.of("113", "113", "116", "113"), reports());
        // Three rewarded videos leave video_show_num at 3 in StoreUtils.
        assertEquals(3, StoreUtils.getInt(MARSDK.getInstance().getContext(), "video_show_num", 0));
    }

    @Test
    public void aMissingKeyInTheControlFileTurnsThatReportOff() throws Exception {
        Path data = Files.createTempDirectory("ecpm");
        Files.write(data.resolve("partial.json"), ("{\"Games\":[{\"packageName\":\"com.torlavio.example\","
                + "\"videoMinEcpm\":10,\"videoMinIPU\":1}]}").getBytes(StandardCharsets.UTF_8));
        // A second server on the next port serves only partial.json, which the control URL below
        // points at.
        SDKServer partial = new SDKServer(SDKServer.DEFAULT_PORT + 1, data, TestSupport.clock);
        partial.start();
        try {
            AdFill.setPrice("b62b01461a0f77", 25, 0.025);
            AdFill.setPrice("b62b0147b7c4e5", 12, 0.012);
            Map<String, String> overrides = new HashMap<>();
            overrides.put("TA_ECPM_CONTROL_URL", "http://127.0.0.1:" + (SDKServer.DEFAULT_PORT + 1) + "/partial.json");
            startAds(overrides);
            waitForControlFile(1);
            showAndCloseInters();
            rewardVideo();
            // The file has video keys but no inters keys, so the interstitial reports nothing
            // while the first video, with videoMinIPU 1, gives 113 and 116.
            assertEquals(List.of("113", "116"), reports());
        } finally {
            partial.stop();
        }
    }

    private List<String> adActions() throws Exception {
        List<String> actions = new ArrayList<>();
        for (Analytics.Event event : Analytics.getEvents()) {
            // Only events prefixed mar_ are ad actions, kept as the name plus mar_ad_action.
            if (event.name.startsWith("mar_")) {
                actions.add(event.name + " " + event.data.getString("mar_ad_action"));
            }
        }
        return actions;
    }

    @Test
    public void adActionsReachTheAnalyticsOnlyWhenTheReportIsOn() throws Exception {
        TestSupport.startGame();
        // A native ad loaded at the start is impressed only once it is shown.
        assertTrue(adActions().stream().noneMatch(action -> action.startsWith("mar_native") && action.endsWith("ad_play")));
        ctrl.showNativeBanner();
        assertTrue(adActions().contains("mar_native_banner_ad ad_play"));
        showAndCloseInters();
        assertTrue(adActions().contains("mar_inters_ad ad_play"));
        assertTrue(adActions().contains("mar_inters_ad ad_hide"));

        // A second reset in the same test drops the game so that a bare host can start with the
        // report off.
        TestSupport.reset();
        Map<String, String> overrides = new HashMap<>();
        overrides.put("EVENT_REPORT_THINKING_DATA", "false");
        startAds(overrides);
        showAndCloseInters();
        // With EVENT_REPORT_THINKING_DATA false, the same show sends no mar_ event.
        assertEquals(new ArrayList<String>(), adActions());
    }

    @Test
    public void withTheNetworkRequiredAndGoneTheTickShowsTheNetworkDialog() {
        TestSupport.startGame();
        TestSupport.setNetwork(false);
        // Ten seconds of looper time let the periodic tick run with no network.
        TestSupport.advance(10000);
        Dialog dialog = TestSupport.dialogWith("当前网络不可用");
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the network still off, the button leaves the dialog up.
        assertTrue(dialog.isShowing());
        TestSupport.setNetwork(true);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the network back, the same button closes it.
        assertFalse(dialog.isShowing());
    }
}
