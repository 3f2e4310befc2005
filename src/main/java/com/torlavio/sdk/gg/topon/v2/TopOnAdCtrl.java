/*
 * Drives the TopOn ad mediation SDK for the host SDK through one shared instance, from reading
 * settings to showing banner, interstitial and splash ads. parseParams fills the ids and switches,
 * and init later uses them: it runs only once, registers the phone-data controller and the channel
 * before ATSDK.init, then starts the eCPM rule download, the splash load and initAd. With bidding
 * on, each configured id gets its own ad instance, and the show methods pick the ready instance
 * with the highest revenue instead of handing the call to AdCtrl. eCPM thresholds fetched from a
 * remote JSON file are compared with shown ads in eventReport, which passes result codes on
 * through MARSDK.onResult.
 */
package com.torlavio.sdk.gg.topon.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.network.gdt.GDTATRequestInfo;
import com.anythink.network.ks.KSATRequestInfo;
import com.anythink.network.mintegral.MintegralATRequestInfo;
import com.anythink.network.sigmob.SigmobiATRequestInfo;
import com.anythink.network.toutiao.TTATInitManager;
import com.anythink.network.toutiao.TTATRequestInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.gg.AdCtrl;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.gg.topon.LangSplashActivity;
import com.torlavio.sdk.gg.topon.SplashAdActivity;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.utils.StoreUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopOnAdCtrl extends AdCtrl {
    private static final String TAG = "MARSDK-TopOn";
    /**
     * Created eagerly when the class loads, so Inst() always returns this same object and every
     * field below is shared by all callers.
     */
    private static final TopOnAdCtrl inst = new TopOnAdCtrl();

    private String appID;
    private String appKey;
    private String topOnChannel;
    /**
     * The four bidding arrays are filled only when TA_BIDDING_ENABLE is true; otherwise the same
     * id strings go into the inherited non-bidding lists and these stay null.
     */
    private String[] biddingBannerIdList;
    private String[] biddingNativeBannerIdList;
    private String[] biddingIntersIdList;
    private String[] biddingNativeIntersIdList;

    private boolean isDebugMode;
    private boolean isBidding = false;
    private boolean isNetworkHave = false;
    private boolean isGetImei;

    /**
     * Settings for the network-specific request info built in getATMediationRequestInfo; each
     * defaults to an empty string when its key is absent, except the template mode, which defaults
     * to true.
     */
    private String adPlaceSplashType;
    private String adPlaceSplashAppId;
    private String adPlaceSplashPosId;
    private String adPlaceSplashPlacementId;
    private String adPlaceSplashAPPKey;
    private boolean adPlaceSplashTemplateMode;

    private String splashId;
    private ATSplashAd splashAd;
    private boolean onSplashShow;
    private String adPlaceSourceId;
    private boolean openReportECPM;
    private boolean openThinkingDataReport;
    private String ecpmControlUrl;
    /**
     * The four thresholds hold -1 until the remote rule file sets them, and go back to -1 when the
     * matching package entry lacks a key; eventReport treats a negative eCPM threshold as off.
     */
    private int intersVideoECPM = -1;
    private int videoECPM = -1;
    private int videoMinIPU = -1;
    private int intersVideoMinIPU = -1;
    /**
     * Counts event-2 reports since the last time the interstitial count threshold was reached;
     * kept in memory only, so it starts again at zero with each process.
     */
    private int intersEvent = 0;
    /**
     * Guards init so a second call returns at once instead of initializing the SDK and building ad
     * instances twice.
     */
    private boolean isInit = false;

    public static TopOnAdCtrl Inst() {
        return inst;
    }

    /**
     * True when any instance in intersTypeList reports its flag set, provided intersAd itself is
     * not null; the null check is on intersAd, not on the instance being looped over.
     */
    @Override
    public boolean getIntersFlag() {
        for (AdInst ad : intersTypeList) {
            if (ad.getFlag() && null != intersAd) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean getNativeIntersFlag() {
        for (AdInst ad : intersTypeList) {
            if (ad.getFlag() && null != nativeIntersAd) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initAd() {
        // Bidding ids become one instance each, so "a;b" gives two banner instances with one id
        // apart from each other; the bannerAd, nativeBannerAd, intersAd and nativeIntersAd fields
        // end up pointing at the last instance created in their loop.
        if (isBidding) {
            //banner bidding
            if (biddingBannerIdList != null && biddingBannerIdList.length > 0) {
                for (String item : biddingBannerIdList) {
                    bannerAd = new BannerAd();
                    bannerAd.init(AdInst.AdType.banner, new String[]{item});
                    allAdList.add(bannerAd);
                    bannerTypeList.add(bannerAd);
                }
            }
            //native banner bidding
            if (biddingNativeBannerIdList != null && biddingNativeBannerIdList.length > 0) {
                for (String item : biddingNativeBannerIdList) {
                    nativeBannerAd = new NativeBannerAd();
                    nativeBannerAd.init(AdInst.AdType.nativeBanner, new String[]{item});
                    allAdList.add(nativeBannerAd);
                    bannerTypeList.add(nativeBannerAd);
                }
            }
            //inters bidding
            if (biddingIntersIdList != null && biddingIntersIdList.length > 0) {
                for (String item : biddingIntersIdList) {
                    intersAd = new IntersAd();
                    intersAd.init(AdInst.AdType.inters, new String[]{item});
                    allAdList.add(intersAd);
                    intersTypeList.add(intersAd);
                }
            }
            //native Inters bidding
            if (biddingNativeIntersIdList != null && biddingNativeIntersIdList.length > 0) {
                for (String item : biddingNativeIntersIdList) {
                    nativeIntersAd = new NativeIntersAd();
                    nativeIntersAd.init(AdInst.AdType.nativeInters, new String[]{item});
                    allAdList.add(nativeIntersAd);
                    intersTypeList.add(nativeIntersAd);
                }
            }
        }

        // Runs in both modes after the bidding instances are added, so in non-bidding mode all
        // setup is left to AdCtrl.
        super.initAd();
    }

    /**
     * Must run before init, because init, showSplash and initAd only read the fields set here.
     * Multi-id values are split on ";", so "id1;id2" becomes two entries; a null or empty value
     * leaves the target array unset.
     */
    public void parseParams(SDKParams tm) {
        appID = tm.getString("TA_APP_ID");
        appKey = tm.getString("TA_APP_KEY");
        // Falls back to "default_" rather than empty, so init normally does set a channel unless
        // the key is present with an empty value.
        topOnChannel = tm.contains("TA_TOPON_CHANNEL") ? tm.getString("TA_TOPON_CHANNEL") : "default_";
        splashId = tm.getString("TA_SPLASH_ID");

        adPlaceSplashType = tm.contains("TA_SPLASH_DELAY_TYPE") ? tm.getString("TA_SPLASH_DELAY_TYPE") : "";
        adPlaceSplashAppId = tm.contains("TA_SPLASH_DELAY_APP_ID") ? tm.getString("TA_SPLASH_DELAY_APP_ID") : "";
        adPlaceSplashPosId = tm.contains("TA_SPLASH_DELAY_POS_ID") ? tm.getString("TA_SPLASH_DELAY_POS_ID") : "";
        adPlaceSourceId = tm.contains("TA_SPLASH_DELAY_ADSOURCE_ID") ? tm.getString("TA_SPLASH_DELAY_ADSOURCE_ID") : "";
        adPlaceSplashPlacementId = tm.contains("TA_SPLASH_THIRD_PLACEMENT_ID") ? tm.getString("TA_SPLASH_THIRD_PLACEMENT_ID") : "";
        adPlaceSplashAPPKey = tm.contains("TA_SPLASH_THIRD_APPKEY") ? tm.getString("TA_SPLASH_THIRD_APPKEY") : "";
        // Pangle template mode defaults to true when the key is missing; it is passed straight
        // into TTATRequestInfo.
        adPlaceSplashTemplateMode = tm.contains("SPLASH_PANGLE_TEMPLATE_MODE") ? tm.getBoolean("SPLASH_PANGLE_TEMPLATE_MODE") : true;

        openReportECPM = tm.contains("EVENT_REPORT_ECPM") ? tm.getBoolean("EVENT_REPORT_ECPM") : false;
        openThinkingDataReport = tm.contains("EVENT_REPORT_THINKING_DATA") ? tm.getBoolean("EVENT_REPORT_THINKING_DATA") : false;
        ecpmControlUrl = tm.contains("TA_ECPM_CONTROL_URL") ? tm.getString("TA_ECPM_CONTROL_URL") : "https://cdn.config-host.example/Android/AndroidControl/AndroidECPMcontrol.json";

        isDebugMode = tm.contains("TA_DEBUG_MODE") ? tm.getBoolean("TA_DEBUG_MODE") : false;
        // Read before the id strings below, because it decides whether each id string goes to a
        // bidding array or to an inherited list.
        isBidding = tm.contains("TA_BIDDING_ENABLE") ? tm.getBoolean("TA_BIDDING_ENABLE") : false;
        isNetworkHave = tm.contains("TA_NETWORK_HAVE") ? tm.getBoolean("TA_NETWORK_HAVE") : false;

        String bannerIdStr = tm.getString("TA_BANNER_ID");
        if (bannerIdStr != null && bannerIdStr.compareTo("") != 0) {
            if (isBidding) {
                biddingBannerIdList = bannerIdStr.split(";");
            } else {
                bannerIdList = bannerIdStr.split(";");
            }
        }
        String intersIdStr = tm.getString("TA_POPUP_ID");
        if (intersIdStr != null && intersIdStr.compareTo("") != 0) {
            if (isBidding) {
                biddingIntersIdList = intersIdStr.split(";");
            } else {
                intersIdList = intersIdStr.split(";");
            }
        }
        String videoIdStr = tm.getString("TA_VIDEO_ID");
        if (videoIdStr != null && videoIdStr.compareTo("") != 0) {
            // Video, big native, float icon, lucency and native splash ids always go to the
            // inherited lists, whether or not bidding is on.
            videoIdList = videoIdStr.split(";");
        }
        String nativeIntersIdStr = tm.contains("TA_NATIVE_INTERS_POS_ID") ? tm.getString("TA_NATIVE_INTERS_POS_ID") : "";
        if (nativeIntersIdStr != null && nativeIntersIdStr.compareTo("") != 0) {
            if (isBidding) {
                biddingNativeIntersIdList = nativeIntersIdStr.split(";");
            } else {
                nativeIntersIdList = nativeIntersIdStr.split(";");
            }
        }
        String nativeBigIdStr = tm.contains("TA_NATIVE_BIGPIC_POS_ID") ? tm.getString("TA_NATIVE_BIGPIC_POS_ID") : "";
        if (nativeBigIdStr != null && nativeBigIdStr.compareTo("") != 0) {
            nativeBigIdList = nativeBigIdStr.split(";");
        }
        String nativeBannerIdStr = tm.contains("TA_NATIVE_BANNER_POS_ID") ? tm.getString("TA_NATIVE_BANNER_POS_ID") : "";
        if (nativeBannerIdStr != null && nativeBannerIdStr.compareTo("") != 0) {
            if (isBidding) {
                biddingNativeBannerIdList = nativeBannerIdStr.split(";");
            } else {
                nativeBannerIdList = nativeBannerIdStr.split(";");
            }
        }
        String floatIconIdStr = tm.contains("TA_AD_FLOAT_ICON_ID") ? tm.getString("TA_AD_FLOAT_ICON_ID") : "";
        if (floatIconIdStr != null && floatIconIdStr.compareTo("") != 0) {
            floatIconIdList = floatIconIdStr.split(";");
        }
        String nativeLucencyIdStr = tm.contains("TA_AD_NATIVE_LUCENCY_ID") ? tm.getString("TA_AD_NATIVE_LUCENCY_ID") : "";
        if (nativeLucencyIdStr != null && nativeLucencyIdStr.compareTo("") != 0) {
            nativeLucencyIdList = nativeLucencyIdStr.split(";");
        }
        String nativeSplashIdStr = tm.contains("TA_AD_NATIVE_SPLASH_ID") ? tm.getString("TA_AD_NATIVE_SPLASH_ID") : "";
        if (nativeSplashIdStr != null && nativeSplashIdStr.compareTo("") != 0) {
            nativeSplashIdList = nativeSplashIdStr.split(";");
        }
    }

    @Override
    protected AdInst genAd(AdInst.AdType adType) {
        switch (adType) {
            case banner:
                return new BannerAd();
            case nativeBanner:
                return new NativeBannerAd();
            case nativeBig:
                return new NativeBigAd();
            case inters:
                return new IntersAd();
            case nativeInters:
                return new NativeIntersAd();
            case video:
                return new RewardVideoAd();
            case floatIcon:
                return new NativeIconAd();
            case nativeLucency:
                return new NativeLucencyAd();
            case nativeSplash:
                return new NativeSplashAd();
        }

        return null;
    }

    /**
     * Order matters: the phone-data controller and the channel map are set before ATSDK.init; the
     * splash load and initAd come after ATSDK.init and need the settings that parseParams filled.
     */
    public void init() {
        if (isInit) {
            return;
        }
        isInit = true;
        Log.d(TAG, "AdCtrl init");
        //CSJ隐私合规
        csjPrivacy();

        ATSDK.setNetworkLogDebug(isDebugMode);
        ATSDK.integrationChecking(MARSDK.getInstance().getApplication());

        // The same channel string is used as the custom map entry, the channel and the
        // sub-channel.
        if (!TextUtils.isEmpty(topOnChannel)) {
            Map<String, Object> customMap = new HashMap<>();
            customMap.put("channel", topOnChannel);
            ATSDK.initCustomMap(customMap);
            ATSDK.setChannel(topOnChannel);
            ATSDK.setSubChannel(topOnChannel);
        }
        ATSDK.init(MARSDK.getInstance().getApplication(), appID, appKey);
        analysisTrackingIOControllerData();
        // The splash load starts before initAd, so the splash request is sent ahead of the other
        // formats.
        showSplash();
        initAd();
    }

    /**
     * Skips the splash entirely when TA_SPLASH_ID is missing or empty; the inherited
     * isInoutControllerPass flag is cleared first in either case.
     */
    @Override
    public void showSplash() {
        isInoutControllerPass = false;
        if (TextUtils.isEmpty(splashId)) {
            Log.d(TAG, "showPlashAd failed. splashCodeID is empty");
            return;
        }
        loadTopOnSplash();
    }

    /**
     * Exposes the last splash object so the splash activities can show it once onAdLoaded has
     * started them.
     */
    public ATSplashAd getSplashAds() {
        return splashAd;
    }

    /**
     * Becomes true on the first splash onAdShow and is not reset anywhere in this class.
     */
    public boolean getOnSplashAdShow() {
        return onSplashShow;
    }

    /**
     * Each call replaces splashAd with a new request. The listener launches a portrait or
     * landscape host activity once the ad is ready, and closes whichever of the two is open when
     * the ad fails, is clicked or is dismissed.
     */
    public void loadTopOnSplash() {
        isInoutControllerPass = false;
        // May be null when the fallback settings are incomplete or name a network not handled
        // below; the null value is passed on as it is.
        ATMediationRequestInfo atMediationRequestInfo = getATMediationRequestInfo();
        splashAd = new ATSplashAd(MARSDK.getInstance().getApplication(), splashId, atMediationRequestInfo, new ATSplashAdListener() {
            /**
             * 广告加载完成且准备就绪回调
             */
            @Override
            public void onAdLoaded(boolean timeout) {
                Log.d(TAG, "Splash onAdLoaded");
                Activity activity = MARSDK.getInstance().getContext();
                // A load that reports timeout, or an ad not yet ready, starts no activity, so no
                // splash appears.
                if (!timeout && splashAd.isAdReady()) {
                    // The current screen orientation picks the activity: portrait opens
                    // SplashAdActivity, anything else opens LangSplashActivity.
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Intent intent = new Intent(activity, SplashAdActivity.class);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, LangSplashActivity.class);
                        activity.startActivity(intent);
                    }
                } else {
                    Log.i(TAG, "onAdLoaded isTimeout广告请求超时");
                }
            }

            @Override
            public void onAdLoadTimeout() {
                Log.d(TAG, "Splash onAdLoadTimeout: ");
            }

            @Override
            public void onNoAdError(AdError adError) {
                Log.e(TAG, "Splash onNoAdError: " + adError.toString());
                // Both static instances are checked because either activity may be the one open,
                // depending on the orientation at load time.
                if (SplashAdActivity.inst != null) {
                    SplashAdActivity.inst.finish();
                }
                if (LangSplashActivity.inst != null) {
                    LangSplashActivity.inst.finish();
                }
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                Log.d(TAG, "Splash onAdShow: ");
                onSplashShow = true;
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                Log.d(TAG, "Splash onAdClick: ");
                if (SplashAdActivity.inst != null) {
                    SplashAdActivity.inst.finish();
                }
                if (LangSplashActivity.inst != null) {
                    LangSplashActivity.inst.finish();
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
                Log.d(TAG, "Splash onAdDismiss: ");
                if (SplashAdActivity.inst != null) {
                    SplashAdActivity.inst.finish();
                }
                if (LangSplashActivity.inst != null) {
                    LangSplashActivity.inst.finish();
                }
            }
        }, 5000);

        // The listener above must already be attached, since loadAd reports back only through it.
        splashAd.loadAd();
    }

    /**
     * Builds the request info for one named network from the fallback settings. It returns null
     * when the app id, position id or ad source id is empty, when Mintegral lacks its app key or
     * placement id, or when Sigmob lacks its app key. A type string matching none of the five
     * names also yields null, and in that case no source id is set.
     */
    private ATMediationRequestInfo getATMediationRequestInfo() {
        ATMediationRequestInfo atMediationRequestInfo = null;
        if (!TextUtils.isEmpty(adPlaceSplashAppId) && !TextUtils.isEmpty(adPlaceSplashPosId) && !TextUtils.isEmpty(adPlaceSourceId)) {
            if (adPlaceSplashType.equals("Mintegral")) {
                if (TextUtils.isEmpty(adPlaceSplashAPPKey) || TextUtils.isEmpty(adPlaceSplashPlacementId)) {
                    Log.e(TAG, "Mintegral开屏加载失败，检查参数是否为空");
                    return null;
                }
                atMediationRequestInfo = new MintegralATRequestInfo(
                        adPlaceSplashAppId,
                        adPlaceSplashAPPKey,
                        adPlaceSplashPlacementId,
                        adPlaceSplashPosId
                );
            } else if (adPlaceSplashType.equals("TencentAds")) {
                atMediationRequestInfo = new GDTATRequestInfo(
                        adPlaceSplashAppId,
                        adPlaceSplashPosId
                );
            } else if (adPlaceSplashType.equals("Pangle")) {
                atMediationRequestInfo = new TTATRequestInfo(
                        adPlaceSplashAppId,
                        adPlaceSplashPosId,
                        adPlaceSplashTemplateMode//true代表自渲染模版，false代表自渲染非模版
                );
            } else if (adPlaceSplashType.equals("Sigmob")) {
                if (TextUtils.isEmpty(adPlaceSplashAPPKey)) {
                    Log.e(TAG, "Sigmob开屏加载失败，检查参数是否为空");
                    return null;
                }
                atMediationRequestInfo = new SigmobiATRequestInfo(
                        adPlaceSplashAppId,
                        adPlaceSplashAPPKey,
                        adPlaceSplashPosId
                );
            } else if (adPlaceSplashType.equals("Kuaishou")) {
                atMediationRequestInfo = new KSATRequestInfo(
                        adPlaceSplashAppId,
                        adPlaceSplashPosId
                );
            }
            // Only a matched network gets the ad source id attached.
            if (atMediationRequestInfo != null) {
                atMediationRequestInfo.setAdSourceId(adPlaceSourceId);
            }
        } else {
            Log.e(TAG, "开屏加载失败，检查参数是否为空");
            return null;
        }
        return atMediationRequestInfo;
    }

    /**
     * Converts dp to pixels using the screen density, rounding half up; for example 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.0, cast to 28.
     */
    protected int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Fetches the eCPM rule file only when EVENT_REPORT_ECPM is on and the context has a package
     * name. The request runs asynchronously, so the thresholds stay -1 until the response arrives,
     * and a failed request leaves them as they were.
     */
    public void analysisTrackingIOControllerData() {
        if (!openReportECPM) {
            Log.d(TAG, "openReportECPM switch not open");
            return;
        }
        String packageName = MARSDK.getInstance().getContext().getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(ecpmControlUrl)
                .get()//默认就是GET请求，可以不写
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the HTTP client's callback thread, not the main thread; any JSON error
                // is caught below and leaves the thresholds as already set.
                String str = response.body().string();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(str);
                    if (!jsonObject.isNull("Games")) {
                        Log.d(TAG, "jsonObject:" + jsonObject.toString());
                        JSONArray array = jsonObject.optJSONArray("Games");
                        // Only the first entry in "Games" whose packageName matches this app is
                        // used; the break stops the loop once it is found, and with no match
                        // nothing changes.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject result = array.getJSONObject(i);
                            if (result.getString("packageName").equals(packageName)) {
                                // Each key is read on its own: a missing or null key sets that
                                // value back to -1, so an entry that has only videoMinEcpm turns
                                // off the three others.
                                if (!result.isNull("videoMinEcpm")) {
                                    Log.d(TAG, "videoECPM: " + videoECPM);
                                    videoECPM = result.getInt("videoMinEcpm");
                                } else {
                                    videoECPM = -1;
                                }
                                if (!result.isNull("intersVideoMinEcpm")) {
                                    Log.d(TAG, "intersVideoMinEcpm: " + intersVideoECPM);
                                    intersVideoECPM = result.getInt("intersVideoMinEcpm");
                                } else {
                                    intersVideoECPM = -1;
                                }
                                if (!result.isNull("intersVideoMinIPU")) {
                                    intersVideoMinIPU = result.getInt("intersVideoMinIPU");
                                    Log.d(TAG, "intersVideoMinIPU: " + intersVideoMinIPU);
                                } else {
                                    intersVideoMinIPU = -1;
                                }
                                if (!result.isNull("videoMinIPU")) {
                                    videoMinIPU = result.getInt("videoMinIPU");
                                    Log.d(TAG, "videoMinIPU: " + videoMinIPU);
                                } else {
                                    videoMinIPU = -1;
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Event 2 counts interstitial reports and event 3 counts video reports against the remote
     * thresholds; other event values do nothing here. atAdInfo must be non-null whenever the
     * matching threshold is 0 or more, since its eCPM is read then.
     */
    protected void eventReport(int event, ATAdInfo atAdInfo) {
        Log.d(TAG, "event:" + event + "intersVideoECPM:" + intersVideoECPM + "videoECPM" + videoECPM);
        if (event == 2) {
            // Incremented on every event 2, even when the ad's eCPM is below the threshold, so the
            // count covers all interstitial reports.
            intersEvent++;
            if (intersVideoECPM >= 0 && atAdInfo.getEcpm() >= intersVideoECPM) {
                MARSDK.getInstance().onResult(112, "TopOn_event_2");
                // Example: threshold 30 and min IPU 3. Three reports raise intersEvent to 3; if
                // the third has eCPM 35, code 112 is sent, then 115, and the counter goes back to
                // 0. When the min IPU is -1, every qualifying report sends 115.
                if (intersEvent >= intersVideoMinIPU) {
                    intersEvent = 0;
                    MARSDK.getInstance().onResult(115, "TopOn_event_10");
                }
            }
        }
        if (event == 3) {
            // Both video counters are kept through StoreUtils under fixed keys, so unlike
            // intersEvent they are not reset when the process restarts.
            int videoEventNum = StoreUtils.getInt(MARSDK.getInstance().getContext(), "video_show_num", 0);
            int videoIPUNum = StoreUtils.getInt(MARSDK.getInstance().getContext(), "video_ipu_num", 0);
            videoEventNum++;
            StoreUtils.putInt(MARSDK.getInstance().getContext(), "video_show_num", videoEventNum);
            if (videoECPM >= 0 && atAdInfo.getEcpm() >= videoECPM) {
                videoIPUNum++;
                StoreUtils.putInt(MARSDK.getInstance().getContext(), "video_ipu_num", videoIPUNum);
                MARSDK.getInstance().onResult(113, "TopOn_event_3");
            }
            // Needs an exact match, so 116 is sent only on the report whose stored show count
            // equals videoMinIPU; with videoMinIPU at -1 it never is, since the count is at least
            // 1 here.
            if (videoEventNum == videoMinIPU && videoIPUNum >= 1) {
                MARSDK.getInstance().onResult(116, "TopOn_event_11");
            }
        }
    }

    protected boolean isThinkingDataReport() {
        return openThinkingDataReport;
    }

    //Bidding Area**************************************************************************************
    @Override
    public void showBanner(final int pos) {
        // In bidding mode the pos argument is not used; the highest-revenue ready banner is shown
        // instead.
        if (isBidding) {
            smartBiddingShowBanner();
        } else {
            super.showBanner(pos);
        }
    }

    @Override
    public void showNativeBanner() {
        // Goes through the same shared pick as showBanner, so in bidding mode banners and native
        // banners compete in one list.
        if (isBidding) {
            smartBiddingShowBanner();
        } else {
            super.showNativeBanner();
        }
    }

    /**
     * Collects every ready entry in bannerTypeList, sorts them by getRevenue from high to low,
     * shows the first and records it as bannerShowing so hideBanner can find it. Each entry must
     * be a TopOnAdInst, or the casts throw. With no ready entry it returns without showing
     * anything.
     */
    private void smartBiddingShowBanner() {
        List<AdInst> showInstList = new ArrayList<>();
        for (AdInst ad : bannerTypeList) {
            if (null != ad && ad.getFlag()) {
                showInstList.add(ad);

                Log.d(TAG, "getRevenue: " + ad + ((TopOnAdInst) ad).getRevenue());
            }
        }
        if (showInstList.size() == 0) {
            return;
        }

        //根据getRevenue从大到小排列
        Collections.sort(showInstList, new Comparator<AdInst>() {
            @Override
            public int compare(final AdInst e1, final AdInst e2) {
                // Returns -1 when the first revenue is larger and 1 otherwise; for revenues 0.8
                // and 1.2 the 1.2 instance sorts first.
                return ((TopOnAdInst) e1).getRevenue() > ((TopOnAdInst) e2).getRevenue() ? -1 : 1;
            }
        });
        AdInst showInst = showInstList.get(0);
        showInst.show();
        bannerShowing = showInst;
    }

    @Override
    public void hideBanner() {
        // In bidding mode both hideBanner and hideNativeBanner hide whichever instance was last
        // shown through the shared bidding pick.
        if (isBidding) {
            smartHideBannerAd();
        } else {
            super.hideBanner();
        }
    }

    @Override
    public void hideNativeBanner() {
        if (isBidding) {
            smartHideBannerAd();
        } else {
            super.hideNativeBanner();
        }
    }

    private void smartHideBannerAd() {
        // Hides what smartBiddingShowBanner recorded as bannerShowing.
        if (null != bannerShowing) {
            bannerShowing.hide();
            bannerShowing = null;
        }
    }

    @Override
    public void showInters() {
        if (isBidding) {
            smartShowInters();
        } else {
            super.showInters();
        }
    }

    @Override
    public void showNativeInters() {
        if (isBidding) {
            smartShowInters();
        } else {
            super.showNativeInters();
        }
    }

    /**
     * Like the banner pick, but it also adds intersAd on its own before scanning intersTypeList,
     * and it records nothing, since interstitials have no hide path here.
     */
    private void smartShowInters() {
        List<AdInst> showInstList = new ArrayList<>();
        if (intersAd != null && intersAd.getFlag()) {
            showInstList.add(intersAd);
        }
        for (AdInst ad : intersTypeList) {
            if (null != ad && ad.getFlag()) {
                showInstList.add(ad);

                Log.d(TAG, "getRevenue: " + ad + ((TopOnAdInst) ad).getRevenue());
            }
        }
        if (showInstList.size() == 0) {
            return;
        }

        //根据getRevenue从大到小排列
        Collections.sort(showInstList, new Comparator<AdInst>() {
            @Override
            public int compare(final AdInst e1, final AdInst e2) {
                return ((TopOnAdInst) e1).getRevenue() > ((TopOnAdInst) e2).getRevenue() ? -1 : 1;
            }
        });
        AdInst showInst = showInstList.get(0);
        showInst.show();
    }


    /**
     * Callback type with a single result flag for the end of initialization.
     */
    public interface InitListener {
        /**
         * 初始化结束
         *
         * @param success 是否成功
         */
        public void init(boolean success);
    }


    /**
     * Exposes the TA_NETWORK_HAVE switch, which defaults to false, to the ad instances of this
     * package.
     */
    protected boolean getNetworkHave() {
        return isNetworkHave;
    }

    /**
     * Lets the ad instances see whether bidding mode was chosen in parseParams.
     */
    protected boolean getBidding() {
        return isBidding;
    }


    /**
     * Registers a Pangle controller that refuses phone-state use; it must be set before
     * ATSDK.init, which is why init calls it first.
     */
    private void csjPrivacy() {
        TTCustomController ttCustomController = new TTCustomController() {
            @Override
            public boolean isCanUsePhoneState() {
                //不允许使用手机状态权限
                return false;
            }

            @SuppressLint({"NewApi", "MissingPermission"})
            @Override
            public String getDevImei() {
                // The IMEI is read at most once per process: isGetImei is set before the lookup,
                // so every later call returns null even when the first read succeeded.
                String imei = null;
                if(!isGetImei)
                {
                    isGetImei = true;
                    try {
                        TelephonyManager tm = (TelephonyManager) MARSDK.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                        // getImei exists only from API 26 (O); on older devices the result stays
                        // null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            imei = tm.getImei();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "getDevImei: " + imei);
                }
                return imei;
            }
        };
        TTATInitManager.getInstance().setTtCustomController(ttCustomController);
    }
}
