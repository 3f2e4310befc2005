package com.torlavio.sdk.realname.protocol;

import com.torlavio.sdk.realname.protocol.base.IOnlineResultListener;
import com.torlavio.sdk.realname.protocol.base.RNRequest;

/**
 * Asks the server for a minor's online state in the session.
 */
public class OnlineQuery {

    /**
     * The values go as name, value pairs, which RNRequest.get turns into query parameters.
     */
    public static void start(String userID, String pi, String sessionID, IOnlineResultListener listener) {
        RNRequest.online("/online/query", listener, "userID", userID, "pi", pi, "sessionID", sessionID);
    }
}
