/*
 * Caches, per computer ID, the peripherals resolved from that computer's links together with the
 * server tick at which they were resolved. refresh resolves each link through PeripheralResolver,
 * skipping links that resolve to null, then swaps in the new map and reports whether anything
 * changed, while shouldRefresh tells callers when an entry is stale. Lookups and changes all lock
 * the one map, and stored peripheral maps are replaced rather than edited, so copies handed out
 * stay stable.
 */
package dev.taldero.ccwirelessperipheral.runtime;

import dan200.computercraft.api.peripheral.IPeripheral;

import dev.taldero.ccwirelessperipheral.CCWirelessPeripheralMod;
import dev.taldero.ccwirelessperipheral.compat.PeripheralResolver;
import dev.taldero.ccwirelessperipheral.link.ComputerLinks;
import dev.taldero.ccwirelessperipheral.link.LinkedPeripheral;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public final class PeripheralRuntimeCache {
    /**
     * Class-name pairs whose equals comparison threw, shared by all instances so each pair's
     * warning is logged once.
     */
    private static final Set<String> REPORTED_EQUALITY_ERRORS = ConcurrentHashMap.newKeySet();

    private final Map<Integer, CacheEntry> cachedPeripherals = new LinkedHashMap<>();

    public IPeripheral resolve(int computerId, String name) {
        synchronized (this.cachedPeripherals) {
            CacheEntry entry = this.cachedPeripherals.get(computerId);
            return entry == null ? null : entry.peripherals().get(name);
        }
    }

    public Map<String, IPeripheral> resolveAll(int computerId) {
        synchronized (this.cachedPeripherals) {
            CacheEntry entry = this.cachedPeripherals.get(computerId);
            return entry == null ? Map.of() : snapshot(entry.peripherals());
        }
    }

    public boolean contains(int computerId, String name) {
        synchronized (this.cachedPeripherals) {
            CacheEntry entry = this.cachedPeripherals.get(computerId);
            return entry != null && entry.peripherals().containsKey(name);
        }
    }

    /**
     * Stale with no entry, a negative tick, a current tick below the stored one, or an age at or
     * past the limit; validated at tick 100 with a max age of 20, it refreshes from tick 120 on.
     */
    public boolean shouldRefresh(int computerId, long currentTick, int maxAgeTicks) {
        synchronized (this.cachedPeripherals) {
            CacheEntry entry = this.cachedPeripherals.get(computerId);
            return entry == null
                    || entry.validationTick() < 0L
                    || currentTick < entry.validationTick()
                    || currentTick - entry.validationTick() >= maxAgeTicks;
        }
    }

    public void remove(int computerId, String name) {
        synchronized (this.cachedPeripherals) {
            CacheEntry current = this.cachedPeripherals.get(computerId);
            if (current == null) {
                return;
            }
            // A new entry keeps the old validation tick, so removing one name does not make the
            // entry look freshly validated.
            Map<String, IPeripheral> updated = new LinkedHashMap<>(current.peripherals());
            updated.remove(name);
            this.cachedPeripherals.put(computerId, new CacheEntry(updated, current.validationTick()));
        }
    }

    public boolean clear(int computerId) {
        synchronized (this.cachedPeripherals) {
            return this.cachedPeripherals.remove(computerId) != null;
        }
    }

    public void clearAll() {
        synchronized (this.cachedPeripherals) {
            this.cachedPeripherals.clear();
        }
    }

    /**
     * Resolution runs outside the lock, and only the final swap in replace is synchronized.
     */
    public boolean refresh(MinecraftServer server, ComputerLinks links) {
        Map<String, IPeripheral> resolved = new LinkedHashMap<>();
        for (LinkedPeripheral link : links.links()) {
            IPeripheral peripheral = PeripheralResolver.resolve(server, link);
            if (peripheral != null) {
                resolved.put(link.name(), peripheral);
            }
        }
        return replace(links.computerId(), resolved, server.getTickCount());
    }

    private boolean replace(int computerId, Map<String, IPeripheral> resolved, long validationTick) {
        synchronized (this.cachedPeripherals) {
            CacheEntry previous = this.cachedPeripherals.get(computerId);
            // With no earlier entry an empty result counts as unchanged, so a computer whose links
            // resolve to nothing reports no change on its first refresh.
            boolean changed = previous == null
                    ? !resolved.isEmpty()
                    : !samePeripherals(previous.peripherals(), resolved);
            this.cachedPeripherals.put(computerId, new CacheEntry(new LinkedHashMap<>(resolved), validationTick));
            return changed;
        }
    }

    private static boolean samePeripherals(Map<String, IPeripheral> left, Map<String, IPeripheral> right) {
        if (!left.keySet().equals(right.keySet())) {
            return false;
        }
        for (Map.Entry<String, IPeripheral> entry : left.entrySet()) {
            IPeripheral other = right.get(entry.getKey());
            IPeripheral peripheral = entry.getValue();
            // The same instance skips equals; otherwise equality in either direction counts as the
            // same, which tolerates equals methods that are not symmetric.
            if (peripheral == other) {
                continue;
            }
            try {
                if (!peripheral.equals(other) && !other.equals(peripheral)) {
                    return false;
                }
            } catch (RuntimeException error) {
                String key = peripheral.getClass().getName() + ":" + other.getClass().getName();
                if (REPORTED_EQUALITY_ERRORS.add(key)) {
                    CCWirelessPeripheralMod.LOGGER.warn(
                            "Peripheral equality comparison failed for {} and {}; treating the cached instance as changed.",
                            peripheral.getClass().getName(),
                            other.getClass().getName(),
                            error
                    );
                }
                // A throwing comparison counts as a change, so callers pick up the new instance.
                return false;
            }
        }
        return true;
    }

    private static Map<String, IPeripheral> snapshot(Map<String, IPeripheral> peripherals) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(peripherals));
    }

    private record CacheEntry(Map<String, IPeripheral> peripherals, long validationTick) {
    }
}
