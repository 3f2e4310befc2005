/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.network.sigmob;

import com.anythink.core.api.ATMediationRequestInfo;

public class SigmobiATRequestInfo extends ATMediationRequestInfo {
    public SigmobiATRequestInfo(String appId, String appKey, String placementId) {
        super(appId, appKey, placementId);
    }
}
