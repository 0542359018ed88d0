package com.pritatix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the SDK's entry point.
 * Sign-in, account pages, billing and analytics are the publisher's services and are not here:
 * those calls answer failure (or only log). Share, start and eventReport reach the plugs that the
 * settings (SdkConfigManager) list. Every answer is JSON text {"status","message","data"}: status
 * "1" success, "-1" failure.
 */
public class PritatixSDK {

    private static final String STATUS_SUCCESS = "1";
    private static final String STATUS_FAIL = "-1";
    private static final String NO_SIGN_IN = "no sign-in service in this SDK stand-in";

    private static final PritatixSDK INSTANCE = new PritatixSDK();

    /**
     * Kept for notifications; nothing in the stand-in sends any.
     */
    private static volatile Callable<Object> sGlobalNotificationListener;

    private volatile Activity mActivity;
    private volatile IPritaTixCallback mCallback;

    private PritatixSDK() {
    }

    public static PritatixSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps activity and callback, sets the current language, replaces the plugs with new ones of
     * each plug the settings list (created by class name, init(activity), kept by name), then
     * answers true (false without an activity: no plug is created then).
     */
    public static void initSDK(Activity activity, String languageCode, IPritaTixCallback callback,
                               Callable<Boolean> initCallable) {
        PritatixSDK sdk = getInstance();
        sdk.mActivity = activity;
        sdk.mCallback = callback;
        LocalLanguageUtil.getInstance().setCurrentLanguage(languageCode);
        Log.i(ConstantUtil.TAG, "initSDK, language:" + languageCode);
        for (Object old : PlugManager.getInstance().clear()) {
            if (old instanceof ToolPlug) {
                ((ToolPlug) old).close();
            }
        }
        if (activity != null) {
            createPlugs(activity);
        } else {
            Log.e(ConstantUtil.TAG, "initSDK without an activity");
        }
        if (initCallable != null) {
            initCallable.call(activity != null);
        }
    }

    private static void createPlugs(Activity activity) {
        for (Map.Entry<String, Map<String, Object>> entry : SdkConfigManager.getInstanse().getPlugConfigs().entrySet()) {
            String name = entry.getKey();
            Object className = entry.getValue().get("class");
            try {
                Object plug = Class.forName(String.valueOf(className)).getDeclaredConstructor().newInstance();
                if (plug instanceof ToolPlug) {
                    ((ToolPlug) plug).init(activity);
                } else if (plug instanceof SocialPlug) {
                    ((SocialPlug) plug).init(activity);
                } else {
                    Log.e(ConstantUtil.TAG, "plug " + name + ": " + className + " is not a plug");
                    continue;
                }
                PlugManager.getInstance().addPlug(name, plug);
                Log.i(ConstantUtil.TAG, "plug " + name + ": " + className);
            } catch (Exception | LinkageError e) {
                Log.e(ConstantUtil.TAG, "plug " + name + ": cannot create " + className, e);
            }
        }
    }

    /**
     * Keeps the listener of the SDK's notifications (the stand-in sends none).
     */
    public static void setGlobalNotificationListener(Callable<Object> listener) {
        sGlobalNotificationListener = listener;
    }

    // ---- sign-in and account: no service here, each answers loginCallBack "-1" ----

    public void login(IPritaTixCallback callback) {
        answerLogin(callback, "login", null);
    }

    public void qqLogin(IPritaTixCallback callback) {
        answerLogin(callback, "qqLogin", null);
    }

    public void wxLogin(IPritaTixCallback callback) {
        answerLogin(callback, "wxLogin", null);
    }

    public void switchAccount(IPritaTixCallback callback) {
        answerLogin(callback, "switchAccount", null);
    }

    public void accountCenter(IPritaTixCallback callback) {
        answerLogin(callback, "accountCenter", null);
    }

    public void activate(IPritaTixCallback callback) {
        answerLogin(callback, "activate", null);
    }

    public void helper(String roleId, String level, String serverId, IPritaTixCallback callback) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("roleId", roleId);
        args.put("level", level);
        args.put("serverId", serverId);
        answerLogin(callback, "helper", args);
    }

    public void helperUnLogin(IPritaTixCallback callback) {
        answerLogin(callback, "helperUnLogin", null);
    }

    /**
     * Answers loginOutCallBack "-1": nobody is signed in.
     */
    public void logout(IPritaTixCallback callback) {
        IPritaTixCallback target = callbackOr(callback);
        String answer = answer(STATUS_FAIL, "logout: " + NO_SIGN_IN, null);
        Log.i(ConstantUtil.TAG, "logout -> " + answer);
        if (target != null) {
            target.loginOutCallBack(answer);
        }
    }

    /**
     * Answers payCallBack unpaid ("-1", data the product): there is no billing service here.
     */
    public void pay(String product, IPritaTixCallback callback) {
        IPritaTixCallback target = callbackOr(callback);
        String answer = answer(STATUS_FAIL, "pay: unpaid, no billing service in this SDK stand-in", product);
        Log.i(ConstantUtil.TAG, "pay -> " + answer);
        if (target != null) {
            target.payCallBack(answer);
        }
    }

    /**
     * Answers quitCallBack "1": the game may quit.
     */
    public void quit(IPritaTixCallback callback) {
        IPritaTixCallback target = callbackOr(callback);
        String answer = answer(STATUS_SUCCESS, "quit", null);
        Log.i(ConstantUtil.TAG, "quit -> " + answer);
        if (target != null) {
            target.quitCallBack(answer);
        }
    }

    // ---- plugs ----

    /**
     * Hands on to the share plug named channel (SocialPlug.share), else answers "-1".
     */
    public void share(String channel, String param, Callable<String> callable) {
        Object plug = PlugManager.getInstance().getPlug(channel);
        if (plug instanceof SocialPlug) {
            ((SocialPlug) plug).share(param, callable);
            return;
        }
        answerNoPlug("share", "no share plug named " + channel, param, callable);
    }

    /**
     * Hands on to the tool plug named plugName (ToolPlug.start with the kept activity), else
     * answers "-1".
     */
    public void start(String plugName, String param, Callable<Object> callable) {
        Object plug = PlugManager.getInstance().getPlug(plugName);
        if (plug instanceof ToolPlug) {
            ((ToolPlug) plug).start(mActivity, callable, param);
            return;
        }
        answerNoPlug("start", "no tool plug named " + plugName, param, callable);
    }

    /**
     * Hands on to the tool plug named plugName (ToolPlug.eventReport), else only logs.
     */
    public void eventReport(String plugName, String eventKey, String eventValue) {
        Object plug = PlugManager.getInstance().getPlug(plugName);
        if (plug instanceof ToolPlug) {
            ((ToolPlug) plug).eventReport(mActivity, eventKey, eventValue, null);
            return;
        }
        Log.e(ConstantUtil.TAG, "eventReport: no tool plug named " + plugName + ", " + eventKey + ":" + eventValue);
    }

    // ---- language and channel ----

    /**
     * Sets the current language and answers it ("1", data the language); "-1" for a blank one.
     */
    public void switchLanguage(String language, Callable<String> callable) {
        String answer;
        if (language == null || language.trim().isEmpty()) {
            answer = answer(STATUS_FAIL, "switchLanguage: no language given", language);
        } else {
            LocalLanguageUtil.getInstance().setCurrentLanguage(language);
            answer = answer(STATUS_SUCCESS, "switchLanguage", LocalLanguageUtil.getInstance().getCurrentLanguage());
        }
        Log.i(ConstantUtil.TAG, "switchLanguage -> " + answer);
        if (callable != null) {
            callable.call(answer);
        }
    }

    /**
     * Answers its arguments: "1", data {"channel","param"}.
     */
    public void getChannelExtInfo(String channel, String param, Callable<String> callable) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("channel", channel);
        data.put("param", param);
        String answer = answer(STATUS_SUCCESS, "getChannelExtInfo", data);
        Log.i(ConstantUtil.TAG, "getChannelExtInfo -> " + answer);
        if (callable != null) {
            callable.call(answer);
        }
    }

    // ---- reports and pages: the publisher's services, logged only ----

    public void levelUpReport(String data, IPritaTixCallback callback) {
        Log.i(ConstantUtil.TAG, "levelUpReport (not sent, no report service): " + data);
    }

    public void loginReport(String data, IPritaTixCallback callback) {
        Log.i(ConstantUtil.TAG, "loginReport (not sent, no report service): " + data);
    }

    public void createRoleReport(String data, IPritaTixCallback callback) {
        Log.i(ConstantUtil.TAG, "createRoleReport (not sent, no report service): " + data);
    }

    public void showBindAccountPage() {
        Log.i(ConstantUtil.TAG, "showBindAccountPage (no account service)");
    }

    public void showHelpPage() {
        Log.i(ConstantUtil.TAG, "showHelpPage (no help service)");
    }

    public void showSwitchAccountPage() {
        Log.i(ConstantUtil.TAG, "showSwitchAccountPage (no account service)");
    }

    // ---- device and properties ----

    /**
     * The device as JSON: imei, mac, oaid (Android gives none of them to an app: ""), ip (first
     * non-loopback IPv4 address, else ""), model, brand, osVersion.
     */
    public String getDeviceInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("imei", "");
        info.put("mac", "");
        info.put("oaid", "");
        info.put("ip", firstIpv4());
        info.put("model", textOf(Build.MODEL));
        info.put("brand", textOf(Build.BRAND));
        info.put("osVersion", textOf(Build.VERSION.RELEASE));
        return JsonUtil.getInstanceNoCode().toJson(info);
    }

    /**
     * The same text as getDeviceInfo() whatever the type.
     */
    public String getDeviceInfo(String type) {
        return getDeviceInfo();
    }

    public String getPropertiesValue(String key) {
        return PropertiesUtil.getPropertiesValue(key);
    }

    // ---- activity events: to every plug listener ----

    public void onPause() {
        toListeners(PlugManager.IActivityActionListener::onPause);
    }

    public void onResume() {
        toListeners(PlugManager.IActivityActionListener::onResume);
    }

    public void onStart() {
        toListeners(PlugManager.IActivityActionListener::onStart);
    }

    public void onStop() {
        toListeners(PlugManager.IActivityActionListener::onStop);
    }

    public void onDestroy() {
        toListeners(PlugManager.IActivityActionListener::onDestroy);
    }

    public void onNewIntent(Intent intent) {
        toListeners(listener -> listener.onNewIntent(intent));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        toListeners(listener -> listener.onActivityResult(requestCode, resultCode, data));
    }

    /**
     * Logged only: plug listeners have no restart event.
     */
    public void onRestart() {
        Log.i(ConstantUtil.TAG, "onRestart");
    }

    /**
     * Logged only: plug listeners have no configuration event.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(ConstantUtil.TAG, "onConfigurationChanged: " + newConfig);
    }

    /**
     * To the pending request of PermissionUtil.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ---- helpers ----

    private static void toListeners(Consumer<PlugManager.IActivityActionListener> event) {
        for (PlugManager.IActivityActionListener listener : PlugManager.getInstance().getActivityActionListeners()) {
            event.accept(listener);
        }
    }

    private void answerLogin(IPritaTixCallback callback, String call, Object data) {
        IPritaTixCallback target = callbackOr(callback);
        String answer = answer(STATUS_FAIL, call + ": " + NO_SIGN_IN, data);
        Log.i(ConstantUtil.TAG, call + " -> " + answer);
        if (target != null) {
            target.loginCallBack(answer);
        }
    }

    private static void answerNoPlug(String call, String message, String param, Callable<? super String> callable) {
        String answer = answer(STATUS_FAIL, message, param);
        Log.e(ConstantUtil.TAG, call + " -> " + answer);
        if (callable != null) {
            callable.call(answer);
        }
    }

    /**
     * The callback given, or the one kept by initSDK.
     */
    private IPritaTixCallback callbackOr(IPritaTixCallback callback) {
        return callback != null ? callback : mCallback;
    }

    private static String answer(String status, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        answer.put("data", data == null ? "" : data);
        return JsonUtil.getInstanceNoCode().toJson(answer);
    }

    private static String textOf(String value) {
        return value == null ? "" : value;
    }

    private static String firstIpv4() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(ConstantUtil.TAG, "no network address: " + e);
        }
        return "";
    }
}
