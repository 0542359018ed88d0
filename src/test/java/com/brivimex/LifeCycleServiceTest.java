/*
 * Exercises LifeCycleService dispatch under Robolectric. Observers are keyed by event type and
 * owner, and a throwing callback does not stop the rest. Removal drops every callback an owner
 * added, but for one type only. A callback may edit the very list it is being dispatched from. The
 * last test checks that the LogUtils logger formats its arguments and leaves a lone percent sign
 * untouched.
 */
package com.brivimex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifeCycleServiceTest {
    @Test
    public void aThrowingObserverDoesNotStopTheOthers() {
        LifeCycleService service = new LifeCycleService();
        List<String> seen = new ArrayList<>();
        service.addObserver("onPause", "thrower", (type, args) -> {
            throw new IllegalStateException("boom");
        });
        service.addObserver("onPause", "first", (type, args) -> seen.add("first:" + type));
        service.addObserver("onPause", "second", (type, args) -> seen.add("second:" + args.get("k")));
        LifeCycleEventArgs args = new LifeCycleEventArgs();
        args.add("k", "v");
        service.dispatch("onPause", args);
        // Sorting makes the check independent of the order in which observers are called.
        seen.sort(null);
        assertEquals(List.of("first:onPause", "second:v"), seen);
    }

    @Test
    public void removeObserverDropsAllItsCallbacksForThatType() {
        LifeCycleService service = new LifeCycleService();
        List<String> seen = new ArrayList<>();
        service.addObserver("onStop", "a", (type, args) -> seen.add("a1"));
        service.addObserver("onStop", "a", (type, args) -> seen.add("a2"));
        service.addObserver("onStart", "a", (type, args) -> seen.add("start"));
        service.removeObserver("onStop", "a");
        // Removing from a type that has no observers is a no-op, not an error.
        service.removeObserver("onMissing", "a");
        service.dispatch("onStop", new LifeCycleEventArgs());
        service.dispatch("onStart", new LifeCycleEventArgs());
        assertEquals(List.of("start"), seen);
    }

    @Test
    public void aCallbackMayChangeTheObserversOfTheTypeBeingDispatched() {
        LifeCycleService service = new LifeCycleService();
        List<String> seen = new ArrayList<>();
        service.addObserver("onStart", "a", (type, args) -> {
            seen.add("a");
            service.removeObserver(type, "b");
            service.addObserver(type, "a", (t, a) -> seen.add("added"));
        });
        service.addObserver("onStart", "b", (type, args) -> seen.add("b"));
        service.dispatch("onStart", new LifeCycleEventArgs());
        service.dispatch("onStart", new LifeCycleEventArgs());
        // Trace of the first dispatch: a runs, removes b and adds a second a callback. b still
        // runs and added does not, so dispatch works on a snapshot taken before any callback ran.
        // The second dispatch then sees only a and added.
        assertEquals(List.of("a", "b", "a", "added"), seen);
    }

    @Test
    public void systemLogFormatsArgumentsAndKeepsALonePercent() {
        ILog log = LogUtils.getLog("LogTest");
        log.info("%s of %d", "half", 2);
        log.warn("100%");
        log.error(new Exception("x"), "failed");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("LogTest");
        assertEquals("half of 2", items.get(0).msg);
        assertEquals("100%", items.get(1).msg);
        assertEquals("failed", items.get(2).msg);
        assertEquals("x", items.get(2).throwable.getMessage());
    }
}
