/*
 * Pins down the Context rules by example. Registering over an entry disposes the old IDisposable,
 * and remove disposes it and clears the entry. Both resolve and get fall back to a base context
 * when their own entry is missing or null. It also checks that ViewModelProvider keeps the last
 * model set per class, and that LifeCycleEventArgs getters answer null unless the stored value has
 * exactly the requested type.
 */
package com.brivimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContextTest {
    static class Disposable implements IDisposable {
        boolean disposed;

        @Override
        public void dispose() {
            disposed = true;
        }
    }

    static class Model implements IViewModel {
    }

    @Test
    public void registryRegistersResolvesAndRemoves() {
        Context context = new Context();
        Disposable first = new Disposable();
        context.register(Disposable.class, first);
        assertSame(first, context.resolve(Disposable.class));

        Disposable second = new Disposable();
        context.register(Disposable.class, second);
        // register itself disposes the replaced instance, before any remove.
        assertTrue(first.disposed);
        assertSame(second, context.resolve(Disposable.class));

        context.remove(Disposable.class);
        assertTrue(second.disposed);
        assertNull(context.resolve(Disposable.class));
    }

    @Test
    public void lookupsFallBackToTheBaseOnMissingOrNullEntries() {
        Context base = new Context();
        base.register(String.class, "base");
        base.set("key", "base value");
        Context context = new Context(base);
        assertEquals("base", context.resolve(String.class));
        assertEquals("base value", context.get("key"));

        // A null registration does not shadow the base, because lookups treat it like a missing
        // entry.
        context.register(String.class, null);
        context.set("key", null);
        assertEquals("base", context.resolve(String.class));
        assertEquals("base value", context.get("key"));

        context.register(String.class, "own");
        context.set("key", "own value");
        assertEquals("own", context.resolve(String.class));
        assertEquals("own value", context.get("key"));
        // Without a base, a missing key answers null.
        assertNull(new Context().get("key"));
    }

    @Test
    public void applicationContextIsOneContext() {
        assertSame(ApplicationContext.getInstance(), ApplicationContext.getInstance());
    }

    @Test
    public void viewModelProviderKeepsOneModelPerClass() {
        ViewModelProvider provider = new ViewModelProvider();
        Model first = new Model();
        Model second = new Model();
        provider.set(Model.class, first);
        provider.set(Model.class, second);
        assertSame(second, provider.get(Model.class));
        // A class that was never set answers null rather than a new model.
        assertNull(provider.get(Disposable.class));
    }

    @Test
    public void eventArgsGettersAnswerNullForOtherTypes() {
        LifeCycleEventArgs args = new LifeCycleEventArgs();
        args.add("int", 1);
        args.add("long", 1L);
        args.add("float", 1f);
        args.add("double", 1d);
        args.add("text", "a");
        assertEquals(Integer.valueOf(1), args.getInt("int"));
        // There is no widening: a Long stored under "long" is not returned as an Integer.
        assertNull(args.getInt("long"));
        assertEquals(Float.valueOf(1f), args.getFloat("float"));
        assertNull(args.getFloat("double"));
        assertEquals("a", args.getString("text"));
        assertNull(args.getString("int"));
        assertNull(args.get("missing"));
        // The result stays null until Return sets it.
        assertNull(args.getResult());
        args.Return("done");
        assertEquals("done", args.getResult());
    }
}
