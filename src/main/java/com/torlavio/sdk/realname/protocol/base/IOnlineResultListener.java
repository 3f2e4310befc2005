/*
 * Receives the outcome of an online request: the parsed OnlineInfo on success, or a bare failure.
 */
package com.torlavio.sdk.realname.protocol.base;

import com.torlavio.sdk.realname.data.OnlineInfo;

public interface IOnlineResultListener {
    void onSuccess(OnlineInfo info);

    void onFailed();
}
