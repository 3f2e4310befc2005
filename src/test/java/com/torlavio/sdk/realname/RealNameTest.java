/*
 * Exercises the real-name plugin end to end. Sign-in brings up the real-name dialog; the tests
 * fill its EditText fields and press the positive button. The verified age then drives the minor
 * rules: play-time tips, the exit tip, the right-age gate and payment refusals. Host settings
 * passed to TestSupport.host switch these paths, and channel answers are collected as strings in
 * TestSupport.results. Because some answers arrive off the main thread, the helpers poll with
 * waitFor or sleep, then run the main looper with idle before finding dialogs by their text.
 */
package com.torlavio.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.PayParams;
import com.torlavio.sdk.TestSupport;
import com.torlavio.sdk.platform.MARPlatform;
import com.torlavio.sdk.plugin.MARPay;
import com.torlavio.sdk.realname.core.URNPlatform;
import com.torlavio.sdk.realname.rule.URNRule;
import com.torlavio.stub.ChannelSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * Both tips are matched as substrings of a dialog's text, so they must stay in step with the
     * plugin's wording.
     */
    private static final String TIP_RIGHT_AGE = "适龄要求";
    private static final String TIP_NOT_GAME_TIME = "当前不是未成年人可以游戏的时间";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Starts the real-name plugin on a host whose settings differ from the shipped ones, and signs in. */
    private void signInWith(Map<String, String> overrides) throws Exception {
        // The settings have to be in place before init, and login comes after init; idle then runs
        // what the login posted.
        TestSupport.host(overrides);
        URNPlatform.getInstance().init();
        MARPlatform.getInstance().login(MARSDK.getInstance().getContext());
        TestSupport.idle();
    }

    /**
     * Reads the arguments as key, value pairs, so settings("A", "1", "B", "2") gives {A=1, B=2};
     * an odd count throws on the last key.
     */
    private static Map<String, String> settings(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private Dialog waitForDialog(String part) throws InterruptedException {
        // Polls until a dialog containing the text exists, then looks it up once more to return
        // it.
        TestSupport.waitFor(() -> TestSupport.dialogWith(part) != null);
        return TestSupport.dialogWith(part);
    }

    /** After the answers in flight have come, no real-name dialog and no rule's tip has shown. */
    private void assertNoRealNameCheck() throws InterruptedException {
        // Two rounds: the real-name query, then the online start of a verified user.
        for (int round = 0; round < 2; round++) {
            // Real time has to pass for answers made on other threads; idle then runs the tasks
            // they posted to the main looper.
            Thread.sleep(300);
            TestSupport.idle();
        }
        assertNull(TestSupport.dialogWith("实名认证"));
        assertNull(TestSupport.dialogWith("本次还可游戏"));
    }

    /**
     * Collects EditTexts depth first in child order, so the list follows the layout and submit can
     * fill fields by position.
     */
    private List<EditText> fields(View root) {
        List<EditText> found = new ArrayList<>();
        if (root instanceof EditText) {
            found.add((EditText) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(fields(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Fills the first values.length fields in layout order and leaves the rest as they are; with
     * more values than fields, get throws.
     */
    private void submit(Dialog dialog, String... values) {
        List<EditText> fields = fields(dialog.getWindow().getDecorView());
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Starts the example game and passes the default real-name check with that birth date. */
    private void verifyAs(String birth) throws InterruptedException {
        TestSupport.startGame();
        final Dialog dialog = waitForDialog("实名认证");
        // idCard builds a number carrying the given birth date, so the age the rules see comes
        // from that date.
        submit(dialog, "张三", TestSupport.idCard(birth));
        TestSupport.waitFor(() -> !dialog.isShowing());
    }

    private String pay(int price) throws InterruptedException {
        // Cleared first, so that the first result after the pay is this order's answer.
        TestSupport.results.clear();
        PayParams params = new PayParams();
        params.setProductId("gem");
        params.setPrice(price);
        MARPay.getInstance().pay(params);
        TestSupport.waitFor(() -> !TestSupport.results.isEmpty());
        return TestSupport.results.get(0);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    @Test
    public void loginThenDefaultRealNameRefusesAWrongIdCardAndStartsTheRulesForAMinor() throws Exception {
        TestSupport.startGame();
        final Dialog dialog = waitForDialog("实名认证");
        String wrong = TestSupport.idCard("20100101");
        // A wrong check digit, then a birth date after the server's today.
        for (String idCard : new String[]{wrong.substring(0, 17) + (wrong.charAt(17) == '1' ? '2' : '1'), TestSupport.idCard("20300101")}) {
            submit(dialog, "张三", idCard);
            TestSupport.settle();
            assertTrue(dialog.isShowing());
        }
        assertTrue(TestSupport.text(dialog.getWindow().getDecorView()).contains("身份证号码无效"));

        submit(dialog, "张三", TestSupport.idCard("20100101"));
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertNotNull(waitForDialog("本次还可游戏30分钟"));
    }

    @Test
    public void channelRealNameAnswersWith29AndItsRealNameUiWith27() throws Exception {
        signInWith(settings("URN_CHANNEL_QUERY_SUPPORT", "true"));
        // The number after the code tracks the verified age: 0 before verification, and 12 once
        // the 2014 birth date passes.
        assertTrue(TestSupport.results.contains("29:0"));
        // The channel's form takes only the ID number, so one value fills its one field.
        submit(waitForDialog("实名认证"), TestSupport.idCard("20140101"));
        TestSupport.idle();
        assertTrue(TestSupport.results.contains("27:12"));
        assertNotNull(waitForDialog("本次还可游戏30分钟"));

        // Verified now: the next query starts the rules with the age at once.
        TestSupport.results.clear();
        MARPlatform.getInstance().login(MARSDK.getInstance().getContext());
        TestSupport.idle();
        // Exact equality: this login yields a single 29 answer and no second real-name form.
        assertEquals(List.of("29:12"), TestSupport.results);
    }

    @Test
    public void aFailedLoginShowsTheNetworkDialogWhoseRetryLogsInAgain() throws Exception {
        TestSupport.setNetwork(false);
        TestSupport.startGame();
        AlertDialog dialog = (AlertDialog) TestSupport.dialogWith("当前网络不可用");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Retry while still offline keeps the dialog open; only with the network back does it
        // close and log in again.
        assertTrue(dialog.isShowing());
        TestSupport.setNetwork(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        TestSupport.idle();
        assertNotNull(waitForDialog("实名认证"));
    }

    @Test
    public void disableAndSkipSwitchesOnlyHoldForGameType1() throws Exception {
        signInWith(settings("MGG_DISABLE_REALNAME", "true"));
        assertNoRealNameCheck();

        TestSupport.reset();
        // With MAR_GAME_TYPE 0, the same disable switch has no effect and the form shows.
        signInWith(settings("MGG_DISABLE_REALNAME", "true", "MAR_GAME_TYPE", "0"));
        assertNotNull(waitForDialog("实名认证"));

        // The skip needs a check passed before: the first start checks, a later one skips.
        TestSupport.reset();
        signInWith(settings("MGG_SKIP_REALNAME", "true"));
        submit(waitForDialog("实名认证"), "张三", TestSupport.idCard("20100101"));
        assertNotNull(waitForDialog("本次还可游戏"));
        TestSupport.reset();
        // The check passed in the first run outlives TestSupport.reset(); otherwise this sign-in
        // would show the form again.
        signInWith(settings("MGG_SKIP_REALNAME", "true"));
        assertNoRealNameCheck();

        TestSupport.reset();
        signInWith(settings("MGG_SKIP_REALNAME", "true", "MAR_GAME_TYPE", "0"));
        // Here the skip switch is ignored, yet the earlier verification still stands, so no form
        // appears and the rules go straight to the play-time tip.
        assertNotNull(waitForDialog("本次还可游戏"));
    }

    @Test
    public void theCheckWaitsForTheTriggerDelayAndNeedsTheNetwork() throws Exception {
        signInWith(settings("URN_TRIGGER_DELAY_SECS", "5"));
        // The network goes off after sign-in, so it is the delayed check, not the login, that
        // meets the missing network.
        TestSupport.setNetwork(false);
        // At 4000 ms into the 5-second delay nothing has shown; the next 1000 ms reaches it.
        TestSupport.advance(4000);
        assertNull(TestSupport.dialogWith("当前网络不可用"));
        TestSupport.advance(1000);
        AlertDialog dialog = (AlertDialog) TestSupport.dialogWith("当前网络不可用");
        // Retry only closes this dialog, network or not.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertNoRealNameCheck();
    }

    @Test
    public void theRightAgeGateStopsYoungerPlayers() throws Exception {
        // Switched off, the gate lets a younger player in.
        signInWith(settings("URN_OPEN_RIGHTAGE", "false", "URN_RIGHTAGE", "16"));
        submit(waitForDialog("实名认证"), "张三", TestSupport.idCard("20140101"));
        assertNotNull(waitForDialog("本次还可游戏"));
        assertNull(TestSupport.dialogWith(TIP_RIGHT_AGE));
        TestSupport.settle();

        // The gate is tried by calling startRule with an age directly, under settings that open it
        // at 16.
        TestSupport.host(settings("URN_OPEN_RIGHTAGE", "true", "URN_RIGHTAGE", "16"));
        URNRule.getInstance().startRule(20);
        assertNull(TestSupport.dialogWith(TIP_RIGHT_AGE));
        // 12 is under 16, so the tip shows and cannot be cancelled, while 20 above passed without
        // it.
        URNRule.getInstance().startRule(12);
        Dialog tip = TestSupport.dialogWith(TIP_RIGHT_AGE);
        assertNotNull(tip);
        assertFalse(shadowOf(tip).isCancelable());
    }

    @Test
    public void outsideTheAllowedTimeAMinorGetsTheExitTip() throws Exception {
        // 2026-12-14 is a Monday; at 10:00 the minor verified below gets the exit tip instead of a
        // play-time tip.
        TestSupport.setBeijingTime("2026-12-14T10:00:00");
        verifyAs("20100101");
        assertNotNull(waitForDialog(TIP_NOT_GAME_TIME));
        assertNull(TestSupport.dialogWith("本次还可游戏"));
    }

    @Test
    public void insideTheAllowedTimeTheLocalTimerEndsTheGameWhenTheMinutesAreUsed() throws Exception {
        // 2026-12-12 is a Saturday; 30 seconds before 21:00, the remaining time is shown as 1
        // minute.
        TestSupport.setBeijingTime("2026-12-12T20:59:30");
        verifyAs("20100101");
        assertNotNull(waitForDialog("本次还可游戏1分钟"));
        // After 55 s, the local timer, which counts that full minute, has not yet ended the game;
        // the tip must come within the next 10 s.
        Thread.sleep(55000);
        TestSupport.idle();
        assertNull(TestSupport.dialogWith(TIP_NOT_GAME_TIME));
        TestSupport.waitFor(() -> TestSupport.dialogWith(TIP_NOT_GAME_TIME) != null, 10000);
    }

    @Test
    public void minorsPayWithinTheirAgeLimitsAndAdultsWithoutLimits() throws Exception {
        verifyAs("20140101");
        // Lets orders complete as paid, so that they add to the month total the rules keep.
        ChannelSDK.getInstance().setPaidForTest(true);
        // The channel test shows a 2014 birth date as age 12; 51 is over the single-payment limit
        // named in the refusal dialog.
        assertEquals("pay 11:refused by pay rule", pay(51));
        assertNotNull(TestSupport.dialogWith("单次充值不得超过50元"));
        // Paid orders reach the month total: 4 x 50 fills the cap of 200.
        for (int i = 0; i < 4; i++) {
            assertEquals("pay 10:gem", pay(50));
        }
        assertEquals("pay 11:refused by pay rule", pay(1));

        // An age of 7 refuses even 1 and names the under-8 rule.
        URNRule.getInstance().startRule(7);
        assertEquals("pay 11:refused by pay rule", pay(1));
        assertNotNull(TestSupport.dialogWith("未满8周岁"));

        // At 17, 101 is refused while 100 passes twice, after which even 1 is refused.
        URNRule.getInstance().startRule(17);
        assertEquals("pay 11:refused by pay rule", pay(101));
        assertEquals("pay 10:gem", pay(100));
        assertEquals("pay 10:gem", pay(100));
        assertEquals("pay 11:refused by pay rule", pay(1));
    }

    @Test
    public void anAdultPaysWithoutLimits() throws Exception {
        verifyAs("19900101");
        // The result carries the product ID rather than the refusal text, so the rules did not
        // stop a 1000 order.
        assertEquals("pay 11:gem", pay(1000));
        assertNull(TestSupport.dialogWith("本次还可游戏"));
    }
}
