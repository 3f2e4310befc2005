/*
 * Receives the choice made in the network-unavailable dialog: retry or exit.
 */
package com.torlavio.sdk.permission;

public interface INetworkListener {
    void retry();

    void exit();
}
