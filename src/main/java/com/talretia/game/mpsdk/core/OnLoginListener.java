package com.talretia.game.mpsdk.core;

/**
 * success gets the stored Account, and fail gets a code such as
 * LoginManager.LOGIN_STATE_CODE_FAIL.
 */
public interface OnLoginListener {
    void success(Account account);
    void fail(String code, String Message);
}
