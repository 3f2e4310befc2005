package com.torlavio.sdk.realname.data;

import org.json.JSONObject;

/**
 * A verified user, as the server answers: player ID, ID card and the server's time.
 */
public class RealNameInfo {
    private final String pi;
    private final String idCard;
    private final long time;

    /**
     * Missing keys read as empty text or 0, so an absent ID card and an empty one look the same.
     */
    public RealNameInfo(JSONObject json) {
        pi = json.optString("pi");
        idCard = json.optString("idCard");
        time = json.optLong("time");
    }

    public String getPi() {
        return pi;
    }

    public String getIdCard() {
        return idCard;
    }

    public long getTime() {
        return time;
    }
}
