package com.pritatix.sdk.util;

import android.content.Context;

import com.pritatix.sdk.PritatixApplication;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): resources looked up by
 * name in the context's package.
 */
public class ResUtil {

    /**
     * The string resource of that name; "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getResId(context, "string", name);
        if (id == 0) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "no string resource " + name);
            return "";
        }
        return context.getString(id);
    }

    /**
     * The id of the resource of that type ("id", "layout", "string", "mipmap"...) and name; 0 when
     * there is none.
     */
    public static int getResId(Context context, String type, String name) {
        if (context == null || type == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getMipmapId(Context context, String name) {
        return getResId(context, "mipmap", name);
    }

    /**
     * The string resource of that name from the application context; "" when there is none.
     */
    public static String getLocalString(String name) {
        return getString(PritatixApplication.getAppContext(), name);
    }
}
