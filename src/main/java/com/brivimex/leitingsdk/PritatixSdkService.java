/*
 * Exposes Unity-facing methods that forward to the PritatixSDK singleton and route results back to
 * Unity through PritatixSdkCallback. The constructor wraps a PritatixSdkCallback in a
 * PritatixCallback and registers eleven lifecycle observers with ILifeCycleService; dispose
 * removes the same eleven names. The SDK is initialized only inside the onCreate observer, and
 * init just logs. Getters such as getDeviceInfo and getProperties run on the caller's thread and
 * return values directly. Most other actions deliver their results later as callback messages.
 */
package com.brivimex.leitingsdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LanguageUtil;
import com.brivimex.ApplicationContext;
import com.brivimex.Context;
import com.brivimex.IDisposable;
import com.brivimex.ILifeCycleEventArgs;
import com.brivimex.ILifeCycleService;
import com.brivimex.ILog;
import com.brivimex.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges calls from Unity to PritatixSDK and sends SDK results back through PritatixSdkCallback.
 * Most methods post the SDK call to the UI thread and return before it runs, so results arrive
 * only through callbacks. UnityPlayer.currentActivity must be set whenever they are called.
 */
public class PritatixSdkService implements IDisposable {

    /**
     * Declared with the concrete type rather than IPritatixSdkCallback, so switchLanguage can
     * reach onSwitchLanguageCallback. Used by the lambdas below for results that bypass
     * PritatixCallback.
     */
    PritatixSdkCallback callback;
    /**
     * Adapts the SDK's login, pay, logout and quit callbacks to Unity messages. One instance is
     * shared by every SDK call here that takes an IPritaTixCallback.
     */
    class PritatixCallback implements IPritaTixCallback {

        /**
         * The same instance as the outer callback field, handed in by the constructor.
         */
        private PritatixSdkCallback callback;

        public PritatixCallback(PritatixSdkCallback callback)
        {
            this.callback = callback;
        }
        private ILog log = LogUtils.getLog(Constants.TAG);
        @Override
        public void loginCallBack(String s) {
            log.info("loginCallback:" + s);
            callback.onLogin(s);
        }

        @Override
        public void payCallBack(String s) {
            log.info("payCallback:" + s);
            callback.onPay(s);
        }

        @Override
        public void loginOutCallBack(String s) {
            log.info("loginOutCallback:" + s);
            callback.onLogout(s);
        }

        @Override
        public void quitCallBack(String s) {
            log.info("quitCallBack:" + s);
            callback.onQuit(s);
        }
    }
    ILog log = LogUtils.getLog(Constants.TAG);

    /**
     * A single adapter shared by every SDK call that takes an IPritaTixCallback, including
     * initSDK. Any of its four methods may fire in response to any of those calls.
     */
    private PritatixCallback pritatixCallBack;
    /**
     * Both callbacks are built before the observers are registered, so an onCreate event delivered
     * right after registration already finds pritatixCallBack set for initSDK.
     */
    public PritatixSdkService(Context context)
    {
        this.callback = new PritatixSdkCallback();
        this.pritatixCallBack = new PritatixCallback(this.callback);
        addLifeCyleObservers();
    }
    
    /**
     * The event names registered here must match the ones removed in dispose. Each name is paired
     * with the handler method of the same name.
     */
    void addLifeCyleObservers()
    {
    	ILifeCycleService lifeCycleService =
                        ApplicationContext.getInstance().resolve(ILifeCycleService.class);
    	lifeCycleService.addObserver("onPause", this, this::onPause);
    	lifeCycleService.addObserver("onResume", this, this::onResume);
    	lifeCycleService.addObserver("onRestart", this, this::onRestart);
    	lifeCycleService.addObserver("onDestroy", this, this::onDestroy);
    	lifeCycleService.addObserver("onNewIntent", this, this::onNewIntent);
    	lifeCycleService.addObserver("onCreate", this, this::onCreate);
    	lifeCycleService.addObserver("onActivityResult", this, this::onActivityResult);
    	lifeCycleService.addObserver("onStart", this, this::onStart);
    	lifeCycleService.addObserver("onStop", this, this::onStop);
    	lifeCycleService.addObserver("onConfigurationChanged", this, this::onConfigurationChanged);
    	lifeCycleService.addObserver("onRequestPermissionsResult", 
    			this, this::onRequestPermissionsResult);
    }
    
    /** Called when the bundle stops, so a stopped service no longer handles events. */
    @Override
    public void dispose() {
        ILifeCycleService lifeCycleService = ApplicationContext.getInstance().resolve(ILifeCycleService.class);
        // This list must mirror addLifeCyleObservers. A name added there but not here would keep
        // this object registered after dispose.
        for (String type : new String[]{"onPause", "onResume", "onRestart", "onDestroy", "onNewIntent", "onCreate",
                "onActivityResult", "onStart", "onStop", "onConfigurationChanged", "onRequestPermissionsResult"}) {
            lifeCycleService.removeObserver(type, this);
        }
    }

    /**
     * The argument is ignored. SDK initialization happens in the onCreate lifecycle handler.
     */
    public void init(String data) {
        log.info("already init in onCreate");
    }

    public void login()
    {
        log.info("login");

        // Activity.runOnUiThread runs the action at once when the caller is already on the UI
        // thread; otherwise it queues it. Either way, the result comes back through
        // PritatixCallback.loginCallBack as a LoginCallback message.
        UnityPlayer.currentActivity.runOnUiThread(()-> {
            PritatixSDK.getInstance().login(this.pritatixCallBack);
        });
    }

    public void showBindAccountPage() {
        log.info("showBindAccountPage");

        UnityPlayer.currentActivity.runOnUiThread(()-> {
            PritatixSDK.getInstance().showBindAccountPage();
        });

    }

    public void getChannelExtInfo(String channel, String param) {
        log.info("getChannelExtInfo, channelName:" + channel + ", param:" + param);

        UnityPlayer.currentActivity.runOnUiThread(()-> {
            Log.i("Unity","Native GetChannelExtInfoCallback, channel:" + channel + ", param:" + param);
            // Uses its own lambda instead of pritatixCallBack, so the result goes to Unity as
            // GetChannelExtInfoCallback.
            PritatixSDK.getInstance().getChannelExtInfo(channel,param, obj -> {
                Log.i("Unity","GetChannelExtInfoCallback:" + obj);
                callback.onGetChannelExtInfo(obj);
            });
        });

    }

    public void qqLogin()
    {
        log.info("qqLogin");

        UnityPlayer.currentActivity.runOnUiThread(()-> {
            PritatixSDK.getInstance().qqLogin(this.pritatixCallBack);

        });
    }

    public void start(String param)
    {
        log.info("start, param:" + param);

        UnityPlayer.currentActivity.runOnUiThread(()-> {
            Log.i("Unity","Call Start:" + param);
            // Passes null as the second argument and a callback that discards its result, so
            // nothing about this call reaches Unity.
            PritatixSDK.getInstance().start(param, null, (Object obj) -> {});
        });
    }

    public void wxLogin()
    {
        log.info("wxLogin");

        UnityPlayer.currentActivity.runOnUiThread(()-> {
            PritatixSDK.getInstance().wxLogin(this.pritatixCallBack);
        });
    }

    public void pay(String product)
    {
        log.info("pay, data:" + product);

        UnityPlayer.currentActivity.runOnUiThread(()-> {
            // The product string is passed through unchanged. The SDK's answer arrives through
            // payCallBack as a PayCallback message.
            PritatixSDK.getInstance().pay(product, this.pritatixCallBack);
        });
    }

    public void accountCenter()
    {
        log.info("accountCenter");

        UnityPlayer.currentActivity.runOnUiThread(()-> {
            // Only PritatixCallback's login, pay, logout and quit methods can report back, so any
            // result must come through one of those.
            PritatixSDK.getInstance().accountCenter(this.pritatixCallBack);
        });
    }

    public void switchAccount()
    {
        log.info("switchAccount");

        UnityPlayer.currentActivity.runOnUiThread(()-> {
            PritatixSDK.getInstance().switchAccount(this.pritatixCallBack);
        });
    }

    public void logout()
    {
        log.info("logout");

        UnityPlayer.currentActivity.runOnUiThread(()-> {
            PritatixSDK.getInstance().logout(this.pritatixCallBack);
        });
    }

    public void helper(String roleId, String lvl, String serverId)
    {
        log.info("helper, roleLevel:" + roleId + ", roleName:" + lvl +
                ", zone:" + serverId);

        UnityPlayer.currentActivity.runOnUiThread(()-> {
            // Arguments are passed to the SDK in the same order they are received.
            PritatixSDK.getInstance().helper(roleId, lvl, serverId, this.pritatixCallBack);
        });

    }

    public void showAutoLoginWeb(String param)
    {
        log.info("showAutoLoginWeb," + param);
        UnityPlayer.currentActivity.runOnUiThread(()-> {
            // Reuses start with the fixed name "AutoLoginWeb" and param as the second argument.
            // The raw Callable ignores whatever the SDK returns.
            PritatixSDK.getInstance().start("AutoLoginWeb", param, new Callable(){
                @Override
                public void call(Object callBackInfo) {

                }
            });
        });
    }

    public void switchLanguage(String param)
    {
        log.info("switchLanguage:langCode:" + param);
        UnityPlayer.currentActivity.runOnUiThread(()-> {
            // The result goes to the concrete callback's onSwitchLanguageCallback, which sends a
            // SwitchLanguageCallback message.
            PritatixSDK.getInstance().switchLanguage(param, new Callable<String>() {
                @Override
                public void call(String s) {
                    callback.onSwitchLanguageCallback(s);
                }
            });
        });
    }

    public void activate()
    {
        log.info("activate");
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            PritatixSDK.getInstance().activate(this.pritatixCallBack);
        });
    }

    public void helperUnLogin()
    {
        log.info("helperUnLogin");
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            PritatixSDK.getInstance().helperUnLogin(this.pritatixCallBack);
        });
    }

    public void showHelpPage()
    {
        log.info("showHelpPage");
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            PritatixSDK.getInstance().showHelpPage();
        });
    }

    public void showSwitchAccountPage() {
        log.info("showSwitchAccountPage");
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            PritatixSDK.getInstance().showSwitchAccountPage();
        });
    }

    public void quit()
    {
        log.info("quit");
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            PritatixSDK.getInstance().quit(this.pritatixCallBack);
        });
    }

    /**
     * Unlike the other actions, this calls the SDK directly on the caller's thread without
     * runOnUiThread. It builds the JSON payload {"action":"1"}, and an exception from put or start
     * is printed and swallowed, so nothing reaches Unity on failure.
     */
    public void openTapTap() {
        log.info("openTapTap");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "1");
            PritatixSDK.getInstance().start("TapMt", jsonObject.toString(), new Callable() {
                @Override
                public void call(Object callBackInfo) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestPermission(String param) {
        log.info("requestPermission, permission:" + param);
        // Asks neither the SDK nor Android. The param is only logged, and "1" is sent as
        // PermissionCallback right away on the caller's thread.
        this.callback.onPermission("1");
    }

    /**
     * 以逗号分割申请的权限，返回权限是否申请完整
     *
     * @param permiss 权限名列表，以逗号分割
     */
    private boolean containsAllPermission(String[] requestPermissions, final String permiss) {
        // No trimming is done. For example, "a,b" against ["a","b","c"] gives true, but "a, b"
        // gives false because " b" keeps its space. An empty permiss splits to [""], which matches
        // only if requestPermissions contains an empty string.
        final String[] permissArray = permiss.split(",");
        final List<String> permissionList = Arrays.asList(requestPermissions);
        for (String item : permissArray) {
            if (!permissionList.contains(item)) {
                return false;
            }
        }
        return true;
    }
    /**
     * 返回加密的设备信息
     */
    public String getEncryptDeviceInfo() {
        log.info("getEncryptDeviceInfo");
        // Runs on the caller's thread and returns the SDK's string unchanged. The selector is the
        // literal string "1".
        return PritatixSDK.getInstance().getDeviceInfo("1");
    }

    /**
     * 返回扩展数据
     */
    public String getExtendData() {
        log.info("getExtendData");
        // Same path as getEncryptDeviceInfo, with the selector "5".
        return PritatixSDK.getInstance().getDeviceInfo("5");
    }

    /**
     * 根据键值读取deviceInfo字段中对应值
     */
    public String getDeviceInfo(String key) {
        String deviceInfo =  PritatixSDK.getInstance().getDeviceInfo();
        Log.i("Unity", "deviceInfo:" + deviceInfo);
        // Parses the SDK's full device-info JSON into a map on every call. Nothing is cached, so
        // repeated lookups parse again.
        Map<String, Object> deviceMap = JsonUtil.fromJson(deviceInfo);

        // A null map or a missing key both give an empty string, so callers cannot tell "absent"
        // apart from an empty value.
        if (deviceMap == null) {
            return "";
        }

        Object value = deviceMap.get(key);

        if (value == null) {
            return "";
        }

        // A value that is not a String, such as a number in the JSON, makes this cast throw
        // ClassCastException.
        return (String) value;
    }
    /**
     * terminInfo and osVer are read from android.os.Build. imei, mac, oaid and ip are looked up in
     * the SDK's device-info JSON through getDeviceInfo. Any other key, including null, falls
     * through to getPropertiesValue.
     */
    public String getProperties(String key) {
        log.info("getProperties, key:" + key);
        if ("terminInfo".equals(key)) {
            return Build.MODEL;
        } else if ("osVer".equals(key)) {
            return Build.VERSION.RELEASE;
        } else if ("imei".equals(key)) {
            return this.getDeviceInfo("imei");
        } else if ("mac".equals(key)) {
            return this.getDeviceInfo("mac");
        } else if ("oaid".equals(key)) {
            return this.getDeviceInfo("oaid");
        } else if ("ip".equals(key)) {
            return this.getDeviceInfo("ip");
        } else {
            return PritatixSDK.getInstance().getPropertiesValue(key);
        }
}

public void share(String channelName, String param) {
    log.info("share, manager:" + channelName + ", param:" + param);

    // Uses an anonymous Runnable instead of a lambda, with the same effect as the other posted
    // calls. The SDK's reply is logged and sent as ShareCallback.
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            PritatixSDK.getInstance().share(channelName, param, new Callable<String>() {
                @Override
                public void call(String s) {
                    log.info("shareCallback:" + s);
                    callback.onShare(s);
                }
            });
        }
    });
}

    public void levelUpReport(String data) {
        log.info("levelUpReport, data:" + data);
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // Any reply the SDK makes for the report comes back through the shared
            // pritatixCallBack.
            PritatixSDK.getInstance().levelUpReport(data, this.pritatixCallBack);
        });
    }

    public void loginReport(String data) {
        log.info("loginReport, data:" + data);
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            PritatixSDK.getInstance().loginReport(data, this.pritatixCallBack);
        });
    }

    public void createRoleReport(String data) {
        log.info("createRoleReport, data:" + data);
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            PritatixSDK.getInstance().createRoleReport(data, this.pritatixCallBack);
        });
    }

    /**
     * Fire-and-forget: no callback is passed, so Unity gets no result for events.
     */
    public void eventReport(final String plugName, final String eventKey, final String eventValue) {
        log.info("eventReport, plugName:" +plugName +
                ", eventKey:" + eventKey + ", eventValue:" + eventValue);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().eventReport(plugName, eventKey, eventValue);
            }
        });
    }

    /**
     * The lifecycle handlers call the SDK directly on whatever thread ILifeCycleService uses; they
     * are not posted. The name argument is unused, and only some handlers read args.
     */
    public void onPause(String name, ILifeCycleEventArgs args)
    {
        log.info("onPause");
        PritatixSDK.getInstance().onPause();
    }

    public void onResume(String name, ILifeCycleEventArgs args)
    {
        log.info("onResume");
        PritatixSDK.getInstance().onResume();
    }

    public void onRestart(String name, ILifeCycleEventArgs args)
    {
        log.info("onRestart");
        PritatixSDK.getInstance().onRestart();
    }

    public void onDestroy(String name, ILifeCycleEventArgs args)
    {
        log.info("onDestroy");
        PritatixSDK.getInstance().onDestroy();
    }

    public void onNewIntent(String name, ILifeCycleEventArgs args)
    {
        log.info("onNewIntent");
        // The key "intent" must match what the lifecycle service stores. A missing key passes null
        // to the SDK.
        Intent intent = (Intent)args.get("intent");
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    public void onCreate(String name, ILifeCycleEventArgs args)
    {
        // The language code is read on the calling thread before posting. initSDK then runs on the
        // UI thread with UnityPlayer.currentActivity, which must be set by then.
        final String languageCode = LanguageUtil.getLanguageCode(UnityPlayer.currentActivity);
        log.info("onCreate, languageCode:" + languageCode);
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // This is the only place the SDK is initialized. pritatixCallBack is passed here as
            // well as to the later calls.
            PritatixSDK.initSDK(UnityPlayer.currentActivity, languageCode, pritatixCallBack, new Callable<Boolean>() {
                @Override
                public void call(Boolean s) {
                    // The global notification listener is installed only when initialization
                    // reports true. After a false result, no global notifications reach Unity.
                    if (s) {
                        PritatixSDK.setGlobalNotificationListener(new Callable<Object>() {
                            @Override
                            public void call(Object o) {
                                log.info("GlobalNotificationCallBack:" + o);
                                // Map notifications are not forwarded to Unity
                                if (o instanceof Map) {
                                    return;
                                }
                                // Any payload that is neither a Map nor a String makes this cast
                                // throw ClassCastException.
                                callback.onGlobalNotification((String) o);
                            }
                        });
                    }
                }
            });

        });
    }

    public void onActivityResult(String name, ILifeCycleEventArgs args)
    {
        log.info("onActivityResult");
        // The keys requestCode, resultCode and data must match the names the lifecycle service
        // puts into args.
        int requestCode = args.getInt("requestCode");
        int resultCode = args.getInt("resultCode");
        Intent data = (Intent)args.get("data");
        Log.i("Unity","onActivityResult:" + requestCode + "," + resultCode);
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onStart(String name, ILifeCycleEventArgs args)
    {
        log.info("onStart");
        PritatixSDK.getInstance().onStart();
    }

    public void onStop(String name, ILifeCycleEventArgs args)
    {
        log.info("onStop");
        PritatixSDK.getInstance().onStop();
    }

    public void onConfigurationChanged(String name, ILifeCycleEventArgs args)
    {
        log.info("onConfigurationChanged");
        Configuration newConfig = (Configuration)args.get("configuration");
        PritatixSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(String name, ILifeCycleEventArgs args)
    {
        log.info("onRequestPermissionsResult");
        int requestCode = args.getInt("requestCode");
        // These casts assume the lifecycle service stores a String[] and an int[] under these
        // keys. A missing key passes null to the SDK.
        String[] permissions = (String[])args.get("permissions");
        int[] grantResults = (int[])args.get("grantResults");
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode,
                permissions, grantResults);
    }
}
