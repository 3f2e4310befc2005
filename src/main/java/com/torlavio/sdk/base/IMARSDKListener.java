package com.torlavio.sdk.base;

import com.torlavio.sdk.verify.UToken;

/**
 * Results of the SDK, handed by MARSDK to every listener that was set.
 */
public interface IMARSDKListener {
    /**
     * Real-name answers arrive here as codes 27 and 29, with the age as msg.
     */
    void onResult(int code, String msg);

    void onPayResult(int code, String msg);

    void onLoginResult(String data);

    void onSwitchAccount(String data);

    void onLogout();

    void onAuthResult(UToken authResult);

    void onRedeemResult(String data);
}
