/* Stand-in for the TopOn (AnyThink) ad network SDK, which no registry here serves: only the members the plugin calls. */
package com.anythink.network.toutiao;

import com.anythink.core.api.ATMediationRequestInfo;

public class TTATRequestInfo extends ATMediationRequestInfo {
    private final boolean templateMode;

    public TTATRequestInfo(String appId, String slotId, boolean templateMode) {
        super(appId, slotId);
        this.templateMode = templateMode;
    }

    public boolean isTemplateMode() {
        return templateMode;
    }
}
