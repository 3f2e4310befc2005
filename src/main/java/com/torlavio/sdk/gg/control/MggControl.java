/*
 * Reads two real-name switches from the SDK settings, in a lazily created single instance. Each
 * switch is true only when its key holds the text true in any letter case, and false when the key
 * is absent or holds anything else.
 */
package com.torlavio.sdk.gg.control;

import com.torlavio.sdk.MARSDK;

/**
 * Switches of the game's operation, read from the SDKParams.
 */
public class MggControl {
    private static MggControl instance;

    public static MggControl getInstance() {
        if (instance == null) {
            instance = new MggControl();
        }
        return instance;
    }

    public boolean isDisableRealnameSwitch() {
        return Boolean.TRUE.equals(MARSDK.getInstance().getSDKParams().getBoolean("MGG_DISABLE_REALNAME"));
    }

    public boolean isSkipRealNameSwitch() {
        return Boolean.TRUE.equals(MARSDK.getInstance().getSDKParams().getBoolean("MGG_SKIP_REALNAME"));
    }
}
