/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.core.api;

/** Fallback request info of a splash: the network and its IDs. */
public abstract class ATMediationRequestInfo {
    private final String[] ids;
    private String adSourceId;

    protected ATMediationRequestInfo(String... ids) {
        this.ids = ids;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public String[] getIds() {
        return ids;
    }
}
