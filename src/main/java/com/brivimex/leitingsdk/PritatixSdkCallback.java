/*
 * Turns each SDK result into a Unity message sent to the object named by CALLBACK_OBJ. The
 * method-name constants select which script method receives the string. Each method makes one
 * UnityPlayer.UnitySendMessage call and keeps no state, so the string passes through unchanged.
 * Delivery depends on the Unity scene: there must be a GameObject with that exact name, and its
 * script must have methods whose names match these constants.
 */
package com.brivimex.leitingsdk;

import com.unity3d.player.UnityPlayer;

public class PritatixSdkCallback implements IPritatixSdkCallback {

    /**
     * Must equal the name of the receiving GameObject in the Unity scene. Renaming either side
     * breaks every message sent from here.
     */
    private static final String CALLBACK_OBJ = "PritatixSdkCallback";

    /**
     * These values must match the receiving script's method names exactly, because
     * UnitySendMessage looks the method up by name at run time.
     */
    private static final String LOGIN_CALLBACK = "LoginCallback";
    private static final String LOGOUT_CALLBACK = "LogoutCallback";
    private static final String SHARE_CALLBACK = "ShareCallback";
    private static final String BIND_CALLBACK = "BindCallback";
    private static final String SWITCH_LANGUAGE_CALLBACK = "SwitchLanguageCallback";
    private static final String GET_CHANNEL_EXT_INFO_CALLBACK = "GetChannelExtInfoCallback";

    private static final String PAY_CALLBACK = "PayCallback";
    private static final String QUIT_CALLBACK = "QuitCallback";
    private static final String PERMISSION_CALLBACK = "PermissionCallback";
    private static final String HELPER_RESPONSE_CALLBACK = "HelperResponseCallback";
    @Override
    public void onLogin(String value) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJ, LOGIN_CALLBACK, value);
    }

    @Override
    public void onGlobalNotification(String value) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJ, BIND_CALLBACK, value);
    }

    @Override
    public void onShare(String value) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJ, SHARE_CALLBACK, value);
    }

    @Override
    public void onLogout(String value) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJ, LOGOUT_CALLBACK, value);
    }

    @Override
    public void onPay(String value) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJ, PAY_CALLBACK, value);
    }

    @Override
    public void onQuit(String value) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJ, QUIT_CALLBACK, value);
    }

    @Override
    public void onPermission(String value) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJ, PERMISSION_CALLBACK, value);
    }
    @Override
    public void onGetChannelExtInfo(String value) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJ, GET_CHANNEL_EXT_INFO_CALLBACK, value);
    }

    @Override
    public void onHelperResponseCallback(String value) {
        UnityPlayer.UnitySendMessage(CALLBACK_OBJ, HELPER_RESPONSE_CALLBACK, value);
    }

    /********
     * 独有
     ****/
    public void onSwitchLanguageCallback(String value) {
        // This method is not part of IPritatixSdkCallback, so callers need the concrete
        // PritatixSdkCallback type to reach it.
        UnityPlayer.UnitySendMessage(CALLBACK_OBJ, SWITCH_LANGUAGE_CALLBACK, value);
    }
}
