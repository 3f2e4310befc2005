/* Stand-in for Pangle's privacy controller, which no registry here serves: only the members the plugin overrides. */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return null;
    }
}
