/*
 * Holds services keyed by class and named properties, and each lookup falls back to an optional
 * parent context given to the second constructor. Registering over a class that already has a
 * service disposes the old one if it implements IDisposable, and remove disposes what it takes
 * out. The context therefore owns disposal of its own services but never touches the parent's.
 */
package com.brivimex;

import java.util.HashMap;

public class Context implements IContext {
    protected HashMap<Class, Object> services = new HashMap<Class, Object>();
    protected HashMap<String, Object> properties = new HashMap<String, Object>();

    private HashMap<String, IContext> contexts = new HashMap<String, IContext>();
    private Context contextBase = null;

    public Context() {
    }

    public Context(Context context) {
        this.contextBase = context;
    }

    @Override
    public <T> void register(Class<T> classType, T serviceImpl) {
        // Registering the same instance twice disposes it and then stores it again.
        if (this.services.containsKey(classType)) {
            Object serviceObject = this.services.get(classType);
            if (serviceObject instanceof IDisposable) {
                ((IDisposable) serviceObject).dispose();
            }

            this.services.remove(classType);
        }

        this.services.put(classType, serviceImpl);
    }

    @Override
    public <T> void remove(Class<T> classType) {
        Object serviceImpl = this.services.remove(classType);
        if (serviceImpl instanceof IDisposable) {
            ((IDisposable) serviceImpl).dispose();
        }
    }

    @Override
    public <T> T resolve(Class<T> classType) {
        Object serviceObject = this.services.get(classType);
        // A null entry counts as absent, so resolve falls through the parent chain and returns
        // null only when no context in the chain has the class.
        if (serviceObject != null) {
            return (T) serviceObject;
        }

        if (this.contextBase != null) {
            return this.contextBase.resolve(classType);
        }
        return null;
    }

    @Override
    public void set(String key, Object value) {
        this.properties.put(key, value);
    }

    @Override
    public Object get(String key) {
        Object value = this.properties.get(key);
        if (value != null) {
            return value;
        }

        if (this.contextBase != null) {
            return this.contextBase.get(key);
        }
        return null;
    }
}
