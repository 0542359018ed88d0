package com.pritatix.sdk.shushu;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the analytics reporter. The
 * analytics service is the publisher's, so a report is only logged, then answered on the main
 * looper as a sent report would be.
 */
public class ShushuLogHelper {

    private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();

    private ShushuLogHelper() {
    }

    public static ShushuLogHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Logs one line naming event and data, then answers callable.call(data) posted on the main
     * looper.
     */
    public void clickReport(Activity activity, String event, final String data, final Callable<Object> callable) {
        Log.i(ConstantUtil.TAG, "clickReport event:" + event + " data:" + data);
        if (callable == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callable.call(data);
            }
        });
    }
}
