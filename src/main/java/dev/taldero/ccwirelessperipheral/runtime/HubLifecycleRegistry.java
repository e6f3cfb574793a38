/*
 * Static table of one refresh callback per computer ID, guarded by locking the map. register
 * replaces any earlier callback for that ID, and unregister removes it only while the stored
 * callback is the one passed in, so a stale owner cannot drop a newer registration.
 */
package dev.taldero.ccwirelessperipheral.runtime;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class HubLifecycleRegistry {
    private static final Map<Integer, Runnable> REFRESHERS = new LinkedHashMap<>();

    private HubLifecycleRegistry() {
    }

    public static void register(int computerId, Runnable refresher) {
        Objects.requireNonNull(refresher, "refresher");
        synchronized (REFRESHERS) {
            REFRESHERS.put(computerId, refresher);
        }
    }

    public static void unregister(int computerId, Runnable refresher) {
        synchronized (REFRESHERS) {
            REFRESHERS.remove(computerId, refresher);
        }
    }

    public static void refresh(int computerId) {
        Runnable refresher;
        synchronized (REFRESHERS) {
            refresher = REFRESHERS.get(computerId);
        }
        // The callback runs after the lock is released, so it may call back into this registry.
        if (refresher != null) {
            refresher.run();
        }
    }

    public static void clear() {
        synchronized (REFRESHERS) {
            REFRESHERS.clear();
        }
    }
}
