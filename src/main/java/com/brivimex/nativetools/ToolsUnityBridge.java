/*
 * Sends native results to Unity as string messages addressed to the object
 * "NativeToolsCallbackObject". It also provides join helpers that turn arrays into one delimited
 * string for those messages and for logs.
 */
package com.brivimex.nativetools;

import com.brivimex.ILog;
import com.unity3d.player.UnityPlayer;

public class ToolsUnityBridge {
    public static final String CALLBACK_OBJECT = "NativeToolsCallbackObject";
    public static final String PERMISSION_CALLBACK = "PermissionCallback";
    public static final String OPEN_DEEPLINK_CALLBACK = "OpenDeeplinkCallback";

    private ILog log;

    public ToolsUnityBridge(ILog log) {
        this.log = log;
    }

    public void onOpenDeeplink(String deeplink){
        log.info("onOpenDeeplink:" + deeplink);
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, OPEN_DEEPLINK_CALLBACK, deeplink);
    }

    public void onPermission(String[] permissions, Boolean allowed, Boolean foreverReject) {
        log.info("responseUnityPermission, permission:" + StringJoin(permissions, ",") + ", allowed:" + allowed + ", foreverReject:" + foreverReject);
        // The payload is three fields split by "###". For example, {"A","B"} with true and false
        // gives "A,B###true###false". Both Boolean arguments must be non-null because toString is
        // called on each.
        UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, PERMISSION_CALLBACK, StringJoin(permissions, ",") + "###" + allowed.toString() + "###" + foreverReject.toString());
    }

    public static String StringJoin(String[] data, String symbol) {
        String result = "";
        // The separator goes only between elements. An empty array gives "", and {1,0} with ","
        // gives "1,0".
        for (int i = 0; i < data.length; ++i) {
            result += data[i];
            if (i != data.length - 1) {
                result += symbol;
            }
        }
        return result;
    }

    public static String StringJoin(int[] data, String symbol) {
        String result = "";
        for (int i = 0; i < data.length; ++i) {
            result += data[i];
            if (i != data.length - 1) {
                result += symbol;
            }
        }
        return result;
    }
}
