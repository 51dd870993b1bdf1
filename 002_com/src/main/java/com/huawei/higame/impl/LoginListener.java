package com.huawei.higame.impl;

/**
 * The result of signing in through the game center app.
 */
public interface LoginListener {
    /** resultCode 0 is success, 1 is cancelled by the user */
    void loginResult(int resultCode, String userAccount, String authcode, long expires, String tickets);
}
