package com.torlavio.sdk.realname.data;

import org.json.JSONObject;

/**
 * A minor's online state, as the server answers: the session, whether now is inside the allowed
 * play time (isAtNight), the minutes it still allows (isNight on the wire) and this month's pay
 * total.
 */
public class OnlineInfo {
    private final String sessionID;
    private final boolean atNight;
    private final int remainingMinutes;
    private final int monthTotalPay;

    /**
     * Missing keys read as empty text, false or 0, so an answer without isNight reads as 0 minutes
     * left.
     */
    public OnlineInfo(JSONObject json) {
        sessionID = json.optString("sessionID");
        atNight = json.optBoolean("isAtNight");
        remainingMinutes = json.optInt("isNight");
        monthTotalPay = json.optInt("monthTotalPay");
    }

    public String getSessionID() {
        return sessionID;
    }

    public boolean isAtNight() {
        return atNight;
    }

    public int getRemainingMinutes() {
        return remainingMinutes;
    }

    public int getMonthTotalPay() {
        return monthTotalPay;
    }
}
