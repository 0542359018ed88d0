/*
 * Keeps callbacks grouped by event type and then by observer object, and dispatching a type runs
 * every callback registered for it. An observer may hold several callbacks for one type, kept in
 * the order they were added. removeObserver drops all of them at once and deletes the type entry
 * when no observers remain. Dispatch catches each callback's exception, logs it and goes on with
 * the rest, so one failing callback does not stop the others from running.
 */
package com.brivimex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LifeCycleService implements ILifeCycleService {
    private static final String TAG = "com.brivimex.nativebridge";
    private ILog log = LogUtils.getLog(TAG);
    /**
     * Observers are keys of a HashMap, so they match by equals and hashCode, and the order across
     * observers follows hashing rather than registration.
     */
    private HashMap<String, HashMap<Object, ArrayList<ILifeCycleCallback>>> observers
            = new HashMap<String, HashMap<Object, ArrayList<ILifeCycleCallback>>>();

    @Override
    public void addObserver(String type, Object observer, ILifeCycleCallback callback) {
        log.info("LifeCycleService addObserver, type:" + type + ", observer:" + observer);
        HashMap<Object, ArrayList<ILifeCycleCallback>> values = this.observers.get(type);
        if (values == null) {
            values = new HashMap<Object, ArrayList<ILifeCycleCallback>>();
            this.observers.put(type, values);
        }

        ArrayList<ILifeCycleCallback> callbackList = values.get(observer);
        if (callbackList == null) {
            callbackList = new ArrayList<ILifeCycleCallback>();
            values.put(observer, callbackList);
        }
        // Adding the same callback twice keeps both entries, so it runs twice on each dispatch.
        callbackList.add(callback);
    }

    @Override
    public void removeObserver(String type, Object observer) {
        log.info("LifeCycleService removeObserver, type:" + type + ", observer:" + observer);
        HashMap<Object, ArrayList<ILifeCycleCallback>> values = this.observers.get(type);
        if (values == null) {
            return;
        }
        values.remove(observer);
        // Dropping the empty map lets a later dispatch of this type return early.
        if (values.size() == 0) {
            this.observers.remove(type);
        }
    }

    @Override
    public void dispatch(String type, ILifeCycleEventArgs args) {
        log.info("LifeCycleService dispatch, methodName:" + type + ", args:" + args);
        HashMap<Object, ArrayList<ILifeCycleCallback>> values = this.observers.get(type);
        if (values == null) {
            return;
        }

        // Iterates over copies, so a callback may add or remove observers of this type.
        for (Map.Entry<Object, ArrayList<ILifeCycleCallback>> entry : new ArrayList<>(values.entrySet())) {
            for (ILifeCycleCallback callback : new ArrayList<>(entry.getValue())) {
                try {
                    callback.invoke(type, args);
                } catch (Exception e) {
                    log.error("Dispatch failed, type:" + type + ", callback:" + callback);
                }
            }
        }
    }
}
