package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the base of the tool plugs
 * that PritatixSDK.start and eventReport reach. The base methods only log; plugs override them.
 */
public abstract class ToolPlug {

    public void init(Context context) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + ".init");
    }

    public void start(Context context, Callable<Object> callable, String param) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + ".start, param:" + param);
    }

    public void eventReport(Context context, String eventKey, String eventValue, Callable<Object> callable) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + ".eventReport, "
                + eventKey + ":" + eventValue);
    }

    public void close() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + ".close");
    }
}
