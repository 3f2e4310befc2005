package com.torlavio.sdk.verify;

/**
 * The result of a login: whether it succeeded and the channel's user ID.
 */
public class UToken {
    private final boolean suc;
    private final String userID;

    /**
     * Nothing ties the two fields together: a failed token may still carry a userID.
     */
    public UToken(boolean suc, String userID) {
        this.suc = suc;
        this.userID = userID;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }
}
