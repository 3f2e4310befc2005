/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.core.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ATAdInfo {
    private final String placementId;
    private final double ecpm;
    private final double publisherRevenue;

    public ATAdInfo(String placementId, double ecpm, double publisherRevenue) {
        this.placementId = placementId;
        this.ecpm = ecpm;
        this.publisherRevenue = publisherRevenue;
    }

    public double getEcpm() {
        return ecpm;
    }

    public double getPublisherRevenue() {
        return publisherRevenue;
    }

    /**
     * Fixed here; TopOn returns the serving network's name.
     */
    public String getAdNetworkType() {
        return "Network";
    }

    /** JSON text, as the plugin parses it. */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("placement_id", placementId).put("ecpm", ecpm)
                    .put("publisher_revenue", publisherRevenue).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
