package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;

import java.util.Map;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the base of the share plugs
 * that PritatixSDK.share reaches. The base methods only log; plugs override them.
 */
public abstract class SocialPlug {

    /**
     * What to share, read from the share JSON.
     */
    public static class ShareBean {
        private String type;
        private String title;
        private String description;
        private String linkUrl;
        private String photoUri;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getPhotoUri() {
            return photoUri;
        }
    }

    public void init(Context context) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + ".init");
    }

    public void share(String param, Callable<String> callable) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + ".share, param:" + param);
    }

    /**
     * The bean of the keys "type", "title", "description", "linkUrl" and "photoUri" (an absent key
     * gives null, a number or boolean its text); null when text is not a JSON object.
     */
    public ShareBean parseShareBean(String text) {
        Map<String, Object> map = JsonUtil.fromJson(text);
        if (map == null) {
            return null;
        }
        ShareBean bean = new ShareBean();
        bean.type = textOf(map.get("type"));
        bean.title = textOf(map.get("title"));
        bean.description = textOf(map.get("description"));
        bean.linkUrl = textOf(map.get("linkUrl"));
        bean.photoUri = textOf(map.get("photoUri"));
        return bean;
    }

    private static String textOf(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
