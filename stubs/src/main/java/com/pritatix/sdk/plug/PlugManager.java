package com.pritatix.sdk.plug;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): holds the plugs that
 * PritatixSDK created, by their name in the settings, and the plugs' activity listeners.
 */
public class PlugManager {

    /**
     * Activity events that a plug wants (PritatixSDK passes them on).
     */
    public interface IActivityActionListener {
        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        boolean onNewIntent(Intent intent);
    }

    private static final PlugManager INSTANCE = new PlugManager();

    private final List<IActivityActionListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Object> plugs = new LinkedHashMap<>();

    private PlugManager() {
    }

    public static PlugManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds listener once (a second registration of the same listener is ignored).
     */
    public void registerActivityActionListener(IActivityActionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The listeners at this moment, in the order they registered.
     */
    public List<IActivityActionListener> getActivityActionListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Keeps plug under name, replacing a plug of the same name.
     */
    public synchronized void addPlug(String name, Object plug) {
        plugs.put(name, plug);
    }

    /**
     * The plug of that name, or null.
     */
    public synchronized Object getPlug(String name) {
        return plugs.get(name);
    }

    /**
     * Drops every plug and listener, and returns the plugs it dropped.
     */
    public synchronized List<Object> clear() {
        List<Object> dropped = new ArrayList<>(plugs.values());
        plugs.clear();
        listeners.clear();
        return dropped;
    }
}
