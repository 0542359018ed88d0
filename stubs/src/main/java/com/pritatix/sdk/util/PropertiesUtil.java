package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.PritatixApplication;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the SDK properties, read
 * from the asset pritatix_sdk.properties (UTF-8) through the application context.
 */
public class PropertiesUtil {

    /**
     * The asset that holds the properties.
     */
    static final String FILE_NAME = "pritatix_sdk.properties";

    /**
     * The game's id (IPAnalyze signs with it).
     */
    public static final String GAME = "game";

    /**
     * The channel type of this build.
     */
    public static final String CHANNEL_TYPE = "channelType";

    /**
     * The value of key, read afresh from the asset; "" when the key, the asset or the application
     * context is absent.
     */
    public static String getPropertiesValue(String key) {
        if (key == null) {
            return "";
        }
        Context context = PritatixApplication.getAppContext();
        if (context == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "no application context, property " + key + " unread");
            return "";
        }
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(FILE_NAME);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot read " + FILE_NAME + ": " + e);
            return "";
        }
        return properties.getProperty(key, "");
    }
}
