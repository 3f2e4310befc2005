/*
 * Base for the ad instances here: it adds revenue and eCPM state to AdInst, builds TopOnADEvent
 * objects and sends them as JSON events through MARPlatform when TopOnAdCtrl enables reporting. On
 * each tick, when TopOnAdCtrl requires a network and none is available, it shows a network dialog
 * whose exit option finishes the activity and ends the process.
 */
package com.torlavio.sdk.gg.topon.v2;

import com.anythink.core.api.ATAdInfo;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKTools;
import com.torlavio.sdk.gg.AdEvent;
import com.torlavio.sdk.gg.AdInst;
import com.torlavio.sdk.permission.INetworkListener;
import com.torlavio.sdk.permission.MARNetworkDialog;
import com.torlavio.sdk.platform.MARPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class TopOnAdInst extends AdInst {

    protected double curRevenue=0.0;
    protected double ecpm=0.0;
    /**
     * Read once from TopOnAdCtrl when the instance is created, so later changes there do not reach
     * it.
     */
    protected boolean isBidding=TopOnAdCtrl.Inst().getBidding();
    public TopOnADEvent genTopOnEvent(ATAdInfo atAdInfo,String adType){
        TopOnADEvent event=new TopOnADEvent();
        event.adType=adType;
        // The ad info's string form becomes the payload, and onTopOnAdCallBack parses it as a JSON
        // object.
        event.allData=atAdInfo.toString();
        return event;
    }

    public TopOnADEvent genTopOnEvent(String adType){
        TopOnADEvent event=new TopOnADEvent();
        event.adType=adType;
        // An empty allData tells onTopOnAdCallBack to start from an empty JSON object.
        event.allData="";

        return event;
    }

    public void doDispatchEvent(String type,JSONObject data){
        MARPlatform.getInstance().ssReportEvent(type,data);
    }

    @Override
    protected AdEvent genAdEvent() {
        AdEvent adEvent=super.genAdEvent();
        adEvent.ecpm=ecpm;
        return adEvent;
    }

    @Override
    protected void tick() {
        super.tick();
        if (TopOnAdCtrl.Inst().getNetworkHave()){
            if (!SDKTools.isNetworkAvailable(MARSDK.getInstance().getContext())){
                MARNetworkDialog.showDialog(MARSDK.getInstance().getContext(), true, new INetworkListener() {
                    @Override
                    public void retry() {

                    }

                    @Override
                    public void exit() {
                        MARSDK.getInstance().getContext().finish();
                        System.exit(0);
                    }
                });
            }
        }
    }

    protected void onTopOnAdCallBack(TopOnADEvent event, String action){
        if (!TopOnAdCtrl.Inst().isThinkingDataReport())return;

        JSONObject data =new JSONObject();
        try {

            // A non-empty allData is parsed; if parsing fails, the JSONException is caught and
            // printed and nothing is dispatched.
            if (!event.allData.equals("")){
                data=new JSONObject(event.allData);
            }
            data.put("mar_ad_action", action);
            // Each event counts once, and the event type is the adType string, such as
            // mar_reward_ad.
            data.put("num",1);
            doDispatchEvent(event.adType,data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last value a subclass set, or 0.0 until one is set.
     */
    public double getRevenue(){
        return curRevenue;
    }

    protected void setRevenue(double r){
        curRevenue=r;
    }
}
