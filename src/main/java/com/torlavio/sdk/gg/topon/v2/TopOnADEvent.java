/*
 * Mutable holder for one ad event; genTopOnEvent fills adType and allData, and onTopOnAdCallBack
 * reads only those two.
 */
package com.torlavio.sdk.gg.topon.v2;

public class TopOnADEvent {
    public String adType="unknown";
    public boolean success=false;
    public double revenue=0.0;
    public String adChannel="";
    public String adIdea="";
    public String revenueCurrency="";
    public String adChannelIdeaPos="";
    public boolean isReward=false;
    public String message="unknown";
    public long loadAdTime=0;
    public String allData="";
}
