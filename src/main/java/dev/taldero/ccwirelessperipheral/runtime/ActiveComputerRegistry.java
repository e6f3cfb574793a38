/*
 * Keeps a map from computer ID to a record of where that computer sits, its server level and block
 * position, filled by register from a ComputerCraft computer system and emptied by unregister or
 * clearAll. Every access locks the map itself, so threads see consistent entries, and registering
 * the same ID again replaces the earlier record.
 */
package dev.taldero.ccwirelessperipheral.runtime;

import dan200.computercraft.api.lua.IComputerSystem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class ActiveComputerRegistry {
    private final Map<Integer, ActiveComputer> activeComputers = new LinkedHashMap<>();

    public ActiveComputer register(IComputerSystem computer) {
        // The position is taken as an immutable BlockPos, so a mutable position object cannot
        // later shift the stored location.
        ActiveComputer source = new ActiveComputer(
                computer.getID(),
                computer.getLevel(),
                computer.getPosition().immutable());
        synchronized (this.activeComputers) {
            this.activeComputers.put(source.computerId(), source);
        }
        return source;
    }

    public void unregister(int computerId) {
        synchronized (this.activeComputers) {
            this.activeComputers.remove(computerId);
        }
    }

    public void clearAll() {
        synchronized (this.activeComputers) {
            this.activeComputers.clear();
        }
    }

    public Optional<ActiveComputer> get(int computerId) {
        synchronized (this.activeComputers) {
            return Optional.ofNullable(this.activeComputers.get(computerId));
        }
    }

    public record ActiveComputer(int computerId, ServerLevel level, BlockPos pos) {
        public ResourceKey<Level> dimension() {
            return this.level.dimension();
        }
    }
}
