/*
 * Applies play-time and payment limits for minors after real-name verification. startRule works
 * out the age and may block play with a right-age dialog that exits the process. For under-18s it
 * registers this object as MARPay's pay rule and reports an online start. Each successful online
 * reply resets a local counter and starts a 60-second Timer whose ticks recheck allowed time on
 * the main thread. check queries online state for each order and applies age-based price caps. The
 * fields are shared between the Timer thread and the main thread.
 */
package com.torlavio.sdk.realname.rule;

import android.text.TextUtils;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.PayParams;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.plugin.MARPay;
import com.torlavio.sdk.realname.core.URNPlatform;
import com.torlavio.sdk.realname.data.OnlineInfo;
import com.torlavio.sdk.realname.data.RealNameInfo;
import com.torlavio.sdk.realname.protocol.OnlineQuery;
import com.torlavio.sdk.realname.protocol.OnlineStart;
import com.torlavio.sdk.realname.protocol.base.IOnlineResultListener;
import com.torlavio.sdk.realname.ui.MARRealNameTipDialog;
import com.torlavio.sdk.realname.utils.RNUtils;
import com.torlavio.sdk.rule.IPayRule;
import com.torlavio.sdk.rule.IPayRuleResult;
import com.torlavio.sdk.utils.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class URNRule implements IPayRule {
    private static final int LOCAL_CHECK_INTERVAL_SECS = 60; // 本地查询间隔，秒为单位

    private static URNRule instance;

    private int age; // 实名认证的年龄
    private boolean showMinorTip = false; // 是否需要弹出小于18岁的提示
    /**
     * Null until the first successful online-start reply; check then sends an empty session ID.
     */
    private volatile OnlineInfo onlineInfo; // 在线状态。只用于游戏在线游戏限制

    /**
     * Null until updateOnlineInfo runs, and reset to 0 on every online reply.
     */
    private AtomicInteger totalOnlineTime; // 本地累计在线时长，秒为单位
    private volatile Timer timer; // 本地定时器。每隔一分钟累计一次时间。检查一次是否在允许游戏的时间内
    private String pi = ""; // 玩家唯一标识

    private URNRule(){
        // The unscheduled Timer gives stopLocalTime something to cancel; startLocalTime replaces
        // it.
        timer = new Timer();
    }

    public static URNRule getInstance(){
        if(instance == null){
            instance = new URNRule();
        }
        return instance;
    }
    public void startRule(RealNameInfo realNameInfo){
        // pi must be set before startRule(int), which passes it to OnlineStart; check later sends
        // it to OnlineQuery.
        this.pi = realNameInfo.getPi();
        Log.w("MARSDK",pi);
        int age = RNUtils.getAgeByIdCard(realNameInfo.getIdCard(), realNameInfo.getTime());
        startRule(age);
    }
    // 实名认证完成后调用，传入实名认证的年龄，开始应用防沉迷规则
    public void startRule(int age){
        Log.w("MARSDK","age:" + age);
        this.age = age;
        // 开启适龄限制且当前用户小于适龄年龄时，提示并退出游戏
        if(openRightAge() && age < getRightAge()){
            Log.w("MARSDK","openRightAge and limit remain the game ");
            showOnlineTip(getRightAgeTip()); return;
        }
        // Stops any timer left from an earlier session before the age decides what happens.
        stopLocalTime();
        // 判断，用户当前年龄是否不小于18，如果是，不需要进行任何的规则
        if(age >= 18) {
            Log.d("MARSDK_UniRealName", "start Rule . age > 18. don't apply any limit rules");
            return;
        }

        // Ensures the minor tip is shown once, on the first successful online reply.
        showMinorTip = true;

        // From here on, every payment goes through check.
        MARPay.getInstance().setPayRule(this);
        OnlineStart.start(URNPlatform.getInstance().getUserID(), pi, onlineResultListener);
    }
    private boolean openRightAge(){
        // Boolean.TRUE.equals makes a missing value count as false.
        return Boolean.TRUE.equals(MARSDK.getInstance().getSDKParams().getBoolean("URN_OPEN_RIGHTAGE"));
    }
    private int getRightAge(){
        return MARSDK.getInstance().getSDKParams().getInt("URN_RIGHTAGE");
    }
    private String getRightAgeTip(){
        String string = MARSDK.getInstance().getSDKParams().getString("URN_RIGHT_DESC");
        // Only null falls back to the resource string; an empty configured value is kept, unlike
        // the isEmpty checks elsewhere.
        return  string!=null ? string : ResourceHelper.getString(MARSDK.getInstance().getContext(), "R.string.mar_rn_tip_desc");
    }
    // 游戏前后台事件
    public void onGameResume(){
    }
    public void onGamePause(){
    }

    // 支付回调
    @Override
    public void check(final PayParams data, final IPayRuleResult resultCallback) {
        // 支付金额检测(online rule check pay);
        Log.d("MARSDK_UniRealName", "begin check order money in real name plugin.");
        // onlineInfo is read once here, giving an empty session ID before the first online reply.
        OnlineQuery.start(URNPlatform.getInstance().getUserID(), pi, onlineInfo == null ? "" : onlineInfo.getSessionID(), new IOnlineResultListener() {
            @Override
            public void onSuccess(final OnlineInfo info) {
                MARSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is always delivered on the main thread; a failed query
                        // refuses the payment.
                        boolean checkOK = checkPayTip(info, data);
                        resultCallback.onResult(checkOK, data);
                    }
                });
            }

            @Override
            public void onFailed() {
                Log.e("MARSDK_UniRealName", "real name pay check failed in real name plugin.");
                MARSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onResult(false, data);
                    }
                });
            }
        });
    }

    /**
     * Used by startRule. onFailed only logs, so no timer starts and no minor tip appears.
     */
    private final IOnlineResultListener onlineResultListener = new IOnlineResultListener() {
        @Override
        public void onSuccess(final OnlineInfo info) {
            MARSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateOnlineInfo(info); // update timer info. check timer
                }
            });
        }

        @Override
        public void onFailed() {
            Log.e("MARSDK_UniRealName", "online report failed.");
        }
    } ;
    private void updateOnlineInfo(OnlineInfo onlineInfo){
        // Resetting the counter measures the server's remaining minutes from now. With 2 minutes,
        // 120 s are allowed: tick one (60) passes, tick two (120, not below 120) shows the tip and
        // stops the timer.
        this.onlineInfo = onlineInfo;
        totalOnlineTime = new AtomicInteger(0);
        boolean checkOK = checkOnlineTip();
        if(checkOK){
            startLocalTime(); // 启动定时器
            if(showMinorTip) { // 是否需要弹出小于18岁的提示
                showMinorTip();
                showMinorTip = false;
            }
        }else {
            stopLocalTime(); // 停止定时器
        }
    }

    private void showMinorTip(){
        String title = MARSDK.getInstance().getSDKParams().getString("URN_TIP_TITLE");
        if(TextUtils.isEmpty(title)) {
            title = ResourceHelper.getString(MARSDK.getInstance().getContext(), "R.string.mar_rn_tip_title");
        }
        String content = MARSDK.getInstance().getSDKParams().getString("URN_TIP_MINOR");
        if(TextUtils.isEmpty(content)){
            content = ResourceHelper.getString(MARSDK.getInstance().getContext(), "R.string.mar_rn_tip_minor");
        }
        // The remaining minutes are the format argument for the tip text.
        content = String.format(content, onlineInfo.getRemainingMinutes());

        MARRealNameTipDialog.showDialog(MARSDK.getInstance().getContext(), title, content, true, new MARRealNameTipDialog.IRealNameTipClickListener() {
            @Override
            public void onClicked() {

            }
        });
    }

    // 检查是否可以开始游戏
    private boolean checkOnlineTip(){
        // 判断是否在游戏时间内。如果不在游戏时间内，不可进入游戏
        if(onlineInfo.isAtNight() && totalOnlineTime.get() < onlineInfo.getRemainingMinutes()*60){
            return true;
        }
        Log.d("MARSDK_UniRealName", "online rule. curr time is at not game time. can not game.");
        String tip = MARSDK.getInstance().getSDKParams().getString("URN_TIP_NOT_GAMETIME");
        if(TextUtils.isEmpty(tip)) {
            tip = ResourceHelper.getString(MARSDK.getInstance().getContext(), "R.string.mar_rn_tip_night");
        }
        // Formatting with an empty string fills a single placeholder with nothing.
        tip = String.format(tip,"");
        showOnlineTip(tip);
        return false;
    }

    // 返回值表示是否可以支付。
    private boolean checkPayTip(OnlineInfo info, final PayParams payOrder){
        // 判断用户是否符合支付标准

        // 8岁以下不可支付.
        if(age < 8){
            Log.d("MARSDK_UniRealName", "pay rule. age < 8 . can not pay.");
            String tip = MARSDK.getInstance().getSDKParams().getString("URN_TIP_PAY_8");
            if(TextUtils.isEmpty(tip)) {
                tip = ResourceHelper.getString(MARSDK.getInstance().getContext(), "R.string.mar_rn_tip_rule4");
            }
            showPayTip(tip);
            return false;
        }
        if(age < 16){
            Log.d("MARSDK_UniRealName", "pay rule. age < 16 . check pay.");
            // 16岁以下，累计不可大于200
            if(payOrder.getPrice() > 50 || info.getMonthTotalPay() + payOrder.getPrice() > 200){
                String tip = MARSDK.getInstance().getSDKParams().getString("URN_TIP_PAY_16");
                if(TextUtils.isEmpty(tip)) {
                    tip = ResourceHelper.getString(MARSDK.getInstance().getContext(), "R.string.mar_rn_tip_rule5");
                }
                showPayTip(tip);
                return false;
            }
        }
        if(age < 18){
            Log.d("MARSDK_UniRealName", "pay rule. age < 18 . check pay.");
            // 18岁以下，累计不可大于400
            if(payOrder.getPrice() > 100 || info.getMonthTotalPay() + payOrder.getPrice() > 400){
                String tip = MARSDK.getInstance().getSDKParams().getString("URN_TIP_PAY_18");
                if(TextUtils.isEmpty(tip)) {
                    tip = ResourceHelper.getString(MARSDK.getInstance().getContext(), "R.string.mar_rn_tip_rule6");
                }
                showPayTip(tip);
                return false;
            }
        }
        // 金额可用，可进行支付
        return true;
    }

    private void showOnlineTip(String content){
        // 弹出提示
        String title = MARSDK.getInstance().getSDKParams().getString("URN_TIP_TITLE");
        if(TextUtils.isEmpty(title)) {
            title = ResourceHelper.getString(MARSDK.getInstance().getContext(), "R.string.mar_rn_tip_title");
        }
        MARRealNameTipDialog.showDialog(MARSDK.getInstance().getContext(), title, content, false, new MARRealNameTipDialog.IRealNameTipClickListener() {
            @Override
            public void onClicked() {
                // Finishing the activity and then exiting ends the process; the dialog has no
                // other way out.
                MARSDK.getInstance().getContext().finish();
                System.exit(0);
            }
        });
    }
    private void showPayTip(String content){
        // 弹出提示
        String title = MARSDK.getInstance().getSDKParams().getString("URN_TIP_TITLE");
        if(TextUtils.isEmpty(title)) {
            title = ResourceHelper.getString(MARSDK.getInstance().getContext(), "R.string.mar_rn_tip_title");
        }
        MARRealNameTipDialog.showDialog(MARSDK.getInstance().getContext(), title, content, true, new MARRealNameTipDialog.IRealNameTipClickListener() {
            // Pay tips only inform; clicking does nothing further.
            @Override
            public void onClicked() {

            }
        });
    }

    // 定时器定时更新本地时间
    public void stopLocalTime(){
        Log.d("MARSDK_UniRealName", "begin stop local timer.");
        // Cancel stops future ticks (a tick already running still finishes); the null makes later
        // calls skip.
        if(timer != null){
            try {
                timer.cancel();
                timer.purge();
                timer = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public void startLocalTime(){
        // Stopping first keeps only one timer alive; the first tick comes 60 s after scheduling,
        // then one every 60 s.
        stopLocalTime();

        Log.d("MARSDK_UniRealName", "begin start local timer to check online time.");
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateLocalTime();
                }
            }, LOCAL_CHECK_INTERVAL_SECS * 1000, LOCAL_CHECK_INTERVAL_SECS * 1000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void updateLocalTime(){
        // Runs on the Timer thread, hence the atomic counter; the check is posted to the main
        // thread because it may show a dialog.
        totalOnlineTime.addAndGet(LOCAL_CHECK_INTERVAL_SECS); // 累加在线时长
        Log.d("MARSDK_UniRealName", "update local time. curr total online time:" + totalOnlineTime.get());
        Log.d("MARSDK_UniRealName", "update local time. available total time:" + onlineInfo.getRemainingMinutes());
        MARSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean checkOK = checkOnlineTip();
                if(!checkOK){
                    stopLocalTime();
                }
            }
        });
    }
}
