/*
 * Carries an ad's type, ID and eCPM and turns them into a JSON object for reporting. ecpm stays 0
 * unless it is set. A failing put is printed, and the partly filled object is returned.
 */
package com.torlavio.sdk.gg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What is reported when an ad shows.
 */
public class AdEvent {
    public String adType;
    public String adId;
    public double ecpm;

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("adType", adType);
            json.put("adId", adId);
            json.put("ecpm", ecpm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
