package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the SDK settings, read
 * afresh on each call from the asset pritatix_sdk_config.json through the application context.
 * <pre>
 * {"plugs": {"&lt;name&gt;": {"class": "...", "status": "1", ...}, ...},
 *  "privacyUrl": "...", "userProtocolUrl": "...",
 *  "needCloseRefuseBtn": false, "needCheckPrivacy": false,
 *  "openYuenanCheck": false, "yuenanGzone": false}
 * </pre>
 * An absent file, key or application context reads as no plugs, "" and false.
 */
public class SdkConfigManager {

    static final String FILE_NAME = "pritatix_sdk_config.json";

    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    private SdkConfigManager() {
    }

    public static SdkConfigManager getInstanse() {
        return INSTANCE;
    }

    /**
     * The settings of the plug of that name ("status", "urlAddress", "class"...); null when absent.
     */
    public Map<String, Object> getPlugConfig(String name) {
        Object plug = plugs().get(name);
        return plug instanceof Map ? asMap(plug) : null;
    }

    /**
     * Every plug's settings by name, in the order of the file.
     */
    Map<String, Map<String, Object>> getPlugConfigs() {
        Map<String, Map<String, Object>> configs = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : plugs().entrySet()) {
            if (entry.getValue() instanceof Map) {
                configs.put(entry.getKey(), asMap(entry.getValue()));
            }
        }
        return configs;
    }

    /**
     * The address of the privacy policy (type 1) or of the user agreement (type 2); "" when
     * absent or for another type.
     */
    public String getPrivacyProtocolUrl(Activity activity, int type) {
        String key;
        if (type == 1) {
            key = "privacyUrl";
        } else if (type == 2) {
            key = "userProtocolUrl";
        } else {
            return "";
        }
        Object url = read().get(key);
        return url == null ? "" : String.valueOf(url);
    }

    public boolean isNeedCloseRefuseBtn() {
        return flag("needCloseRefuseBtn");
    }

    public boolean isNeedCheckPrivacy() {
        return flag("needCheckPrivacy");
    }

    public boolean isOpenYuenanCheck() {
        return flag("openYuenanCheck");
    }

    public boolean isYuenanGzone() {
        return flag("yuenanGzone");
    }

    /**
     * true for JSON true, or the text "true" or "1".
     */
    private boolean flag(String key) {
        Object value = read().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = String.valueOf(value);
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    private Map<String, Object> plugs() {
        Object plugs = read().get("plugs");
        return plugs instanceof Map ? asMap(plugs) : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    private Map<String, Object> read() {
        Context context = PritatixApplication.getAppContext();
        if (context == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "no application context, " + FILE_NAME + " unread");
            return new LinkedHashMap<>();
        }
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            Map<String, Object> settings = JsonUtil.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (settings == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, FILE_NAME + " is not a JSON object");
                return new LinkedHashMap<>();
            }
            return settings;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot read " + FILE_NAME + ": " + e);
            return new LinkedHashMap<>();
        }
    }
}
