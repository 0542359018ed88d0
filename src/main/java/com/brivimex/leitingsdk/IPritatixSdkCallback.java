/*
 * Lists the result events sent back to Unity, one method per event, each carrying a single string
 * payload.
 */
package com.brivimex.leitingsdk;

public interface IPritatixSdkCallback {
    void onLogin(String value);
    void onGlobalNotification(String value);
    void onShare(String value);
    void onLogout(String value);
    void onPay(String value);
    void onQuit(String value);
    void onPermission(String value);
    void onGetChannelExtInfo(String value);
    void onHelperResponseCallback(String value);
}
