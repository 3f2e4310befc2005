/*
 * Wires real-name verification into the SDK's login flow. init registers an SDK listener and an
 * activity callback. On a successful auth result the listener picks channel or default
 * verification. It then, on the main thread, stores the user and runs doCheckRealName, after a
 * configured delay if one is set. doCheckRealName may return early on control switches or missing
 * network before it hands off to ChannelRealName or DefaultRealName. realNameType and
 * currLoginedUser are set during auth and read later, so getUserID only works after a successful
 * auth.
 */
package com.torlavio.sdk.realname.core;

import android.app.Activity;
import android.os.Handler;

import com.torlavio.sdk.ActivityCallbackAdapter;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKTools;
import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.gg.control.MggControl;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.permission.INetworkListener;
import com.torlavio.sdk.permission.MARNetworkDialog;
import com.torlavio.sdk.platform.MARPlatform;
import com.torlavio.sdk.realname.api.ChannelRealName;
import com.torlavio.sdk.realname.api.DefaultRealName;
import com.torlavio.sdk.realname.rule.URNRule;
import com.torlavio.sdk.realname.utils.Constants;
import com.torlavio.sdk.utils.StoreUtils;
import com.torlavio.sdk.verify.UToken;

public class URNPlatform {
    private static final String TAG = "MARSDK";
    private static URNPlatform instance;
    private UToken currLoginedUser;

    /**
     * Null until the first successful onAuthResult; while it is not CHANNEL, onResult ignores
     * every code. doCheckRealName switches on it, but it only runs after onAuthResult has set it.
     */
    private Constants.RealNameType realNameType; // 实名认证方式
    private URNPlatform(){

    }
    public static URNPlatform getInstance(){
        if(instance == null){
            instance = new URNPlatform();
        }
        return instance;
    }
    /**
     * Both callbacks must be registered before login for the auth result to reach this class; an
     * exception while registering is printed and swallowed.
     */
    public void init(){
        try {
            MARSDK.getInstance().setSDKListener(new IMARSDKListener() {
                @Override
                public void onResult(int code, String msg) {
                    // 非渠道实名认证时不处理
                    if (realNameType != Constants.RealNameType.CHANNEL) {
                        return;
                    }
                    // Codes 29 and 27 carry the verified age as decimal text in msg. 29 is a query
                    // result and 27 updates the dialog; a non-numeric msg makes Integer.valueOf
                    // throw out of this callback.
                    switch (code){
                        case 29: // 查询实名结果
                        {
                            // 实名认证的年龄
                            int age = Integer.valueOf(msg);
                            ChannelRealName.getInstance().onRealNameResult(Constants.RealNameResultType.QUEYR_RESULT, age);
                            break;
                        }
                        case 27:{
                            // 实名认证的年龄
                            int age = Integer.valueOf(msg);
                            // 更新实名认证弹框的实名结果
                            ChannelRealName.getInstance().onRealNameResult(Constants.RealNameResultType.UI_RESULT, age);
                            break;
                        }
                        default:
                            break;
                    }
                }

                @Override
                public void onPayResult(int code, String msg) {

                }

                @Override
                public void onLoginResult(String data) {

                }

                @Override
                public void onSwitchAccount(String data) {

                }

                @Override
                public void onLogout() {

                }

                @Override
                public void onAuthResult(final UToken authResult) {
                    // The activity is captured here so the retry and exit handlers below use the
                    // context that was current at auth time.
                    final Activity activity = MARSDK.getInstance().getContext();
                    Log.d(TAG, "onAuthResult called. begin to check real name in UniRealName plugin.");
                    if (authResult != null && authResult.isSuc()) {
                        // 判断渠道是否支持
                        if(ChannelRealName.getInstance().isQuerySupport()){
                            realNameType = Constants.RealNameType.CHANNEL;
                        } else{
                            realNameType = Constants.RealNameType.DEFAULT;
                        }
                        Log.d("MARSDK_UniRealName", "URNPlatform curr realNameType:" + realNameType);
                        // 认证用户
                        MARSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                checkRealName(authResult);
                            }
                        });
                    } else {
                        Log.w(TAG, "login failed. can't enter game");
                        MARNetworkDialog.showDialog(activity,true, new INetworkListener() {
                            @Override
                            public void retry() {
                                // 重试
                                MARPlatform.getInstance().login(activity);
                            }

                            @Override
                            public void exit() {
                                activity.finish();
                                System.exit(0);
                            }
                        });
                    }
                }

                @Override
                public void onRedeemResult(String data) {

                }
            });
            // Pause and resume are forwarded to URNRule, whose handlers are empty.
            MARSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
                @Override
                public void onPause() {
                    URNRule.getInstance().onGamePause();
                }

                @Override
                public void onResume() {
                    URNRule.getInstance().onGameResume();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public UToken getCurrLoginedUser() {
        return currLoginedUser;
    }

    /**
     * Throws NullPointerException if called before checkRealName has stored a token.
     */
    public String getUserID() {
        return currLoginedUser.getUserID();
    }
    private void checkRealName(UToken token){
        try {
            // The user is stored before any delay so that getUserID works for the rule code once
            // the check runs.
            currLoginedUser = token;
            // For example, a value of 5 posts the check 5000 ms later on the main looper; 0 or a
            // negative value runs it at once.
            int delaySecs = MARSDK.getInstance().getSDKParams().getInt("URN_TRIGGER_DELAY_SECS");
            if(delaySecs > 0){
                Log.d("MARSDK_UniRealName", "will do check real name after " + delaySecs + " seconds.");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doCheckRealName();
                    }
                }, delaySecs * 1000);
            }else {
                doCheckRealName();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void doCheckRealName(){
        // 判断是否屏蔽了实名认证
        boolean disableRealnameSwitch = MggControl.getInstance().isDisableRealnameSwitch();
        // Both switches below only apply when the game type is 1.
        if(disableRealnameSwitch && MARSDK.getInstance().getGameType() == 1){
            Log.w(TAG, "disable realName");
            return;
        }
        // 判断是否需要跳过实名认证
        if (MARSDK.getInstance().getGameType() == 1 && MggControl.getInstance().isSkipRealNameSwitch() && StoreUtils.getBoolean(MARSDK.getInstance().getContext(),"SkipRealName",false)) {//本地记录
            Log.w(TAG, "auto skip realName");
            return;
        }

        // 判断网络是否可用
        if (!SDKTools.isNetworkAvailable(MARSDK.getInstance().getContext())) {
            // Retry leaves the check undone; it is not attempted again from here.
            MARNetworkDialog.showDialog(MARSDK.getInstance().getContext(),false, new INetworkListener() {
                @Override
                public void retry() {
                    // 啥都不干
                }

                @Override
                public void exit() {
                    MARSDK.getInstance().getContext().finish();
                    System.exit(0);
                }
            });
            return;
        }
        try {
            // 在UniRealName插件处理
            Log.d("MARSDK_UniRealName", "begin do real name in UniRealName plugin. curr real name type:" + realNameType);
            // No other type values have a branch, so they do nothing.
            switch (realNameType) {
                case CHANNEL:
                    ChannelRealName.getInstance().doRealName();
                    break;
                case DEFAULT:
                    DefaultRealName.getInstance().doRealName(currLoginedUser);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
