/*
 * The three outcomes an unsubscribe-VIP dialog reports to its caller.
 */
package com.sdk.commplatform.dynamic.android.ui;

/**
 * The player's answer to the VIP unsubscribe dialog.
 */
public interface UnsubVipCallback {
    void onCancel();

    void onOK();

    void pwdErr();
}
