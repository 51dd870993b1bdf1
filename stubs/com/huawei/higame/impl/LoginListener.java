/*
 * Stand-in for the game center app's sign-in callback (outside code, not served here): the
 * interface the SDK hands the game center's sign-in, with the one member its callers use.
 */
package com.huawei.higame.impl;

/**
 * The result of signing in through the game center app.
 */
public interface LoginListener {
    /** resultCode 0 is success, 1 is cancelled by the user */
    void loginResult(int resultCode, String userAccount, String authcode, long expires, String tickets);
}
