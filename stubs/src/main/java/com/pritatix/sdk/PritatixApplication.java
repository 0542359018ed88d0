package com.pritatix.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the SDK's application base.
 * It keeps the application context for the SDK's static helpers (ResUtil, SdkConfigManager,
 * PropertiesUtil).
 */
public class PritatixApplication extends Application {

    private static volatile Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    /**
     * The application context kept in onCreate, or null before any PritatixApplication was created.
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}
