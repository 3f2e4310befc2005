package com.torlavio.sdk.realname.protocol;

import com.torlavio.sdk.realname.protocol.base.IOnlineResultListener;
import com.torlavio.sdk.realname.protocol.base.RNRequest;

/**
 * Starts a minor's online session on the server.
 */
public class OnlineStart {

    /**
     * Replies are handled as for OnlineQuery: code 0 gives OnlineInfo, anything else gives
     * onFailed.
     */
    public static void start(String userID, String pi, IOnlineResultListener listener) {
        RNRequest.online("/online/start", listener, "userID", userID, "pi", pi);
    }
}
