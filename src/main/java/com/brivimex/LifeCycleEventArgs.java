/*
 * Carries the named arguments of one dispatched event, plus a result slot. Callers fill it with
 * add before dispatch. Each typed getter returns null both when the key is missing and when the
 * stored value has another type, so a null does not tell the two cases apart. Return stores a
 * value that getResult later gives back, and a later call overwrites an earlier one.
 */
package com.brivimex;

import java.util.HashMap;

public class LifeCycleEventArgs implements ILifeCycleEventArgs {
    private Object result;

    private HashMap<String, Object> args = new HashMap<String, Object>();

    public void add(String key, Object object) {
        this.args.put(key, object);
    }

    @Override
    public Integer getInt(String key) {
        Object object = this.args.get(key);
        if (object == null) {
            return null;
        }

        if (!(object instanceof Integer)) {
            return null;
        }

        return (Integer) object;
    }

    @Override
    public Float getFloat(String key) {
        Object object = this.args.get(key);
        if (object == null) {
            return null;
        }

        // There is no numeric conversion: a Double 1.5 or an Integer 2 stored under the key gives
        // null here.
        if (!(object instanceof Float)) {
            return null;
        }

        return (Float) object;
    }

    @Override
    public String getString(String key) {
        Object object = this.args.get(key);
        if (object == null) {
            return null;
        }

        if (!(object instanceof String)) {
            return null;
        }

        return (String) object;
    }

    @Override
    public Object get(String key) {
        Object object = this.args.get(key);
        if (object == null) {
            return null;
        }

        return object;
    }

    @Override
    public Object getResult() {
        return result;
    }

    @Override
    public void Return(Object object) {
        this.result = object;
    }
}
