/*
 * Keeps each computer's saved wireless links in step with three pieces of runtime state: a
 * registry of active computers, a per-computer cache of resolved peripherals, and hub lifecycle
 * notifications. Methods that change links check whether the saved data is read-only and stop if
 * it is; selectComputer throws in that case. Otherwise they edit the computer's ComputerLinks,
 * mark the saved data dirty, update or clear the cache, and notify HubLifecycleRegistry. Scheduled
 * cache work goes through runOnServerThread, so it always runs on the server thread. Block events
 * such as a computer being invalidated, a linked block breaking or an assembly moving remap or
 * drop stored sources and links by dimension and position.
 */
package dev.taldero.ccwirelessperipheral.link;

import dan200.computercraft.api.lua.IComputerSystem;
import dan200.computercraft.api.peripheral.IPeripheral;

import dev.taldero.ccwirelessperipheral.compat.PeripheralResolver;
import dev.taldero.ccwirelessperipheral.config.ServerConfig;
import dev.taldero.ccwirelessperipheral.runtime.ActiveComputerRegistry;
import dev.taldero.ccwirelessperipheral.runtime.HubLifecycleRegistry;
import dev.taldero.ccwirelessperipheral.runtime.PeripheralRuntimeCache;
import dev.taldero.ccwirelessperipheral.source.SourcePresence;
import dev.taldero.ccwirelessperipheral.source.SourcePresenceValidator;
import dev.taldero.ccwirelessperipheral.world.WirelessPeripheralSavedData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class WirelessPeripheralManager {
    /**
     * The minimum gap handed to shouldRefresh before a validation pass may rebuild the cache; at
     * the standard 20 ticks per second this is about one second.
     */
    public static final int CACHE_VALIDATION_INTERVAL_TICKS = 20;
    /**
     * The three static helpers hold only in-memory state shared by every computer;
     * clearRuntimeState wipes them, and none of it is written to saved data.
     */
    private static final ActiveComputerRegistry ACTIVE_COMPUTERS = new ActiveComputerRegistry();
    private static final PeripheralRuntimeCache RUNTIME_CACHE = new PeripheralRuntimeCache();
    private static final SourcePresenceValidator SOURCE_VALIDATOR = new SourcePresenceValidator();

    private WirelessPeripheralManager() {
    }

    /**
     * Registers the computer and rebuilds its cache only if its stored endpoint actually changed.
     */
    public static void updateSource(IComputerSystem computer) {
        updateSource(computer, false);
    }

    /**
     * Same as updateSource, but also rebuilds the cache when the endpoint is unchanged, as long as
     * links exist.
     */
    public static void updateSourceAndRefresh(IComputerSystem computer) {
        updateSource(computer, true);
    }

    private static void updateSource(IComputerSystem computer, boolean refreshWhenUnchanged) {
        // Registration happens before any check, so a computer with no saved entry or with
        // read-only storage still appears in activeSource.
        ActiveComputerRegistry.ActiveComputer source = ACTIVE_COMPUTERS.register(computer);
        MinecraftServer server = source.level().getServer();
        WirelessPeripheralSavedData data = WirelessPeripheralSavedData.get(server);
        ComputerLinks links = data.get(source.computerId());
        // Only selectComputer's getOrCreate makes an entry, so a computer that never selected a
        // position stops here.
        if (links == null) {
            return;
        }

        // With read-only storage the stored endpoint is left alone, but a forced refresh still
        // rebuilds the cache from the links as stored.
        if (data.isReadOnly()) {
            if (refreshWhenUnchanged && links.linkCount() > 0) {
                scheduleRefresh(server, source.computerId());
            }
            return;
        }

        ComputerEndpoint endpoint = ComputerEndpoint.from(source.computerId(), source.level(), source.pos());
        boolean changed = links.updateSource(endpoint);
        // A moved endpoint must be marked dirty so the new position persists, and the cache is
        // rebuilt against it.
        if (changed) {
            data.setDirty();
            scheduleRefresh(server, source.computerId());
        } else if (refreshWhenUnchanged && !links.links().isEmpty()) {
            scheduleRefresh(server, source.computerId());
        }
    }

    /**
     * Drops runtime state only; the saved links and endpoint remain, so they come back when the
     * computer calls updateSource again.
     */
    public static void forgetSource(int computerId) {
        ACTIVE_COMPUTERS.unregister(computerId);
        RUNTIME_CACHE.clear(computerId);
        HubLifecycleRegistry.refresh(computerId);
    }

    public static void clearRuntimeState() {
        ACTIVE_COMPUTERS.clearAll();
        RUNTIME_CACHE.clearAll();
        HubLifecycleRegistry.clear();
    }

    public static Optional<ActiveComputerRegistry.ActiveComputer> activeSource(int computerId) {
        return ACTIVE_COMPUTERS.get(computerId);
    }

    public static boolean storageWritable(MinecraftServer server) {
        return !WirelessPeripheralSavedData.get(server).isReadOnly();
    }

    /**
     * Returns an empty immutable list when the computer has no saved entry.
     */
    public static List<LinkedPeripheral> links(MinecraftServer server, int computerId) {
        ComputerLinks links = WirelessPeripheralSavedData.get(server).get(computerId);
        return links == null ? List.of() : links.links();
    }

    public static boolean hasLinks(MinecraftServer server, int computerId) {
        ComputerLinks links = WirelessPeripheralSavedData.get(server).get(computerId);
        return links != null && links.linkCount() > 0;
    }

    public static int linkCount(MinecraftServer server, int computerId) {
        ComputerLinks links = WirelessPeripheralSavedData.get(server).get(computerId);
        return links == null ? 0 : links.linkCount();
    }

    public static Optional<LinkedPeripheral> findLink(MinecraftServer server, int computerId, ResourceKey<Level> dimension, BlockPos pos, Direction side) {
        ComputerLinks links = WirelessPeripheralSavedData.get(server).get(computerId);
        return links == null ? Optional.empty() : links.find(dimension, pos, side);
    }

    /**
     * Reads only the runtime cache, so newly saved links are not visible here until a refresh has
     * run.
     */
    public static IPeripheral resolve(int computerId, String name) {
        return RUNTIME_CACHE.resolve(computerId, name);
    }

    public static Map<String, IPeripheral> resolveAll(int computerId) {
        return RUNTIME_CACHE.resolveAll(computerId);
    }

    public static boolean isCached(int computerId, String name) {
        return RUNTIME_CACHE.contains(computerId, name);
    }

    /**
     * Runs at once when already on the server thread, otherwise queues the rebuild for it.
     */
    public static void scheduleRefresh(MinecraftServer server, int computerId) {
        runOnServerThread(server, () -> refreshCache(server, computerId));
    }

    /**
     * Unlike validateRuntimeCache, this notifies the hub on every path, whether the cache was
     * cleared or rebuilt.
     */
    public static void refreshCache(MinecraftServer server, int computerId) {
        ComputerLinks links = WirelessPeripheralSavedData.get(server).get(computerId);
        if (links == null) {
            RUNTIME_CACHE.clear(computerId);
            HubLifecycleRegistry.refresh(computerId);
            return;
        }

        if (links.linkCount() == 0) {
            RUNTIME_CACHE.clear(computerId);
        } else {
            RUNTIME_CACHE.refresh(server, links);
        }
        HubLifecycleRegistry.refresh(computerId);
    }

    public static void scheduleRuntimeValidation(MinecraftServer server, int computerId) {
        runOnServerThread(server, () -> validateRuntimeCache(server, computerId));
    }

    /**
     * The hub is notified only when clear or refresh report a change, and the rebuild is gated by
     * shouldRefresh using the current tick count and CACHE_VALIDATION_INTERVAL_TICKS, so repeated
     * calls within the interval do no work.
     */
    private static void validateRuntimeCache(MinecraftServer server, int computerId) {
        ComputerLinks links = WirelessPeripheralSavedData.get(server).get(computerId);
        if (links == null) {
            if (RUNTIME_CACHE.clear(computerId)) {
                HubLifecycleRegistry.refresh(computerId);
            }
            return;
        }
        if (links.linkCount() == 0) {
            if (RUNTIME_CACHE.clear(computerId)) {
                HubLifecycleRegistry.refresh(computerId);
            }
            return;
        }
        if (!RUNTIME_CACHE.shouldRefresh(computerId, server.getTickCount(), CACHE_VALIDATION_INTERVAL_TICKS)) {
            return;
        }
        if (RUNTIME_CACHE.refresh(server, links)) {
            HubLifecycleRegistry.refresh(computerId);
        }
    }

    /**
     * Unlike the other mutators this throws on read-only storage. It creates the entry if missing
     * and always schedules a refresh, even when the endpoint did not change.
     */
    public static List<LinkedPeripheral> selectComputer(ServerLevel level, int computerId, BlockPos pos) {
        WirelessPeripheralSavedData data = WirelessPeripheralSavedData.get(level.getServer());
        if (data.isReadOnly()) {
            throw new IllegalStateException("Wireless peripheral storage is read-only: " + data.readOnlyReason());
        }
        ComputerLinks links = data.getOrCreate(computerId);
        boolean changed = links.updateSource(ComputerEndpoint.from(computerId, level, pos));
        if (changed) {
            data.setDirty();
        }
        scheduleRefresh(level.getServer(), computerId);
        return links.links();
    }

    /**
     * Checks run in order: read-only storage, no recorded source, an existing link at the same
     * dimension, position and side, the link limit, then name allocation. The first failure
     * decides the returned status.
     */
    public static CreateLinkResult createLink(ServerLevel level, int computerId, BlockPos targetPos, Direction side, IPeripheral peripheral, Optional<ResourceLocation> linkCostItemId) {
        WirelessPeripheralSavedData data = WirelessPeripheralSavedData.get(level.getServer());
        if (data.isReadOnly()) {
            return CreateLinkResult.storageReadOnly();
        }
        ComputerLinks links = data.get(computerId);
        if (links == null || links.source().isEmpty()) {
            return CreateLinkResult.computerMissing();
        }

        Optional<LinkedPeripheral> existing = links.find(level.dimension(), targetPos, side);
        // The existing link is returned so the caller can report what is already there instead of
        // creating a duplicate.
        if (existing.isPresent()) {
            return CreateLinkResult.alreadyLinked(existing.get());
        }

        int maxLinks = ServerConfig.maxLinksPerComputer();
        // A limit of zero or less disables the cap. With a limit of 8 and 8 links present,
        // LIMIT_REACHED carries 8.
        if (maxLinks > 0 && links.linkCount() >= maxLinks) {
            return CreateLinkResult.limitReached(maxLinks);
        }

        // The name is derived from the peripheral's type; an empty result means no name could be
        // allocated.
        Optional<String> allocatedName = links.allocateName(level.getServer(), peripheral.getType());
        if (allocatedName.isEmpty()) {
            return CreateLinkResult.nameAllocationFailed();
        }

        String name = allocatedName.get();
        LinkedPeripheral link = LinkedPeripheral.create(level, targetPos, side, name, peripheral, linkCostItemId);
        links.put(link);
        // The cache is rebuilt directly here rather than through runOnServerThread.
        RUNTIME_CACHE.refresh(level.getServer(), links);
        data.setDirty();
        HubLifecycleRegistry.refresh(computerId);
        return CreateLinkResult.created(link);
    }

    /**
     * Returns the removed link, or empty for read-only storage, no entry or no link on that exact
     * side.
     */
    public static Optional<LinkedPeripheral> removeLink(ServerLevel level, int computerId, BlockPos targetPos, Direction side) {
        WirelessPeripheralSavedData data = WirelessPeripheralSavedData.get(level.getServer());
        if (data.isReadOnly()) {
            return Optional.empty();
        }
        ComputerLinks links = data.get(computerId);
        if (links == null) {
            return Optional.empty();
        }
        Optional<LinkedPeripheral> existing = links.find(level.dimension(), targetPos, side);
        if (existing.isEmpty()) {
            return Optional.empty();
        }

        LinkedPeripheral link = existing.get();
        links.remove(link.name());
        // Removing the last link clears the cache outright instead of rebuilding it from an empty
        // set.
        if (links.linkCount() == 0) {
            RUNTIME_CACHE.clear(computerId);
        } else {
            RUNTIME_CACHE.refresh(level.getServer(), links);
        }
        data.setDirty();
        HubLifecycleRegistry.refresh(computerId);
        return Optional.of(link);
    }

    /**
     * Deletes the computer's whole entry and tallies the link-cost items per item id. For example,
     * three links where two cost item A and one has no cost give {A=2} with removedLinkCount 3.
     */
    public static Optional<DecommissionResult> decommissionComputer(MinecraftServer server, int computerId) {
        WirelessPeripheralSavedData data = WirelessPeripheralSavedData.get(server);
        if (data.isReadOnly()) {
            return Optional.empty();
        }
        ComputerLinks removed = data.remove(computerId);
        if (removed == null) {
            return Optional.empty();
        }

        Map<ResourceLocation, Integer> recoverableItems = new LinkedHashMap<>();
        for (LinkedPeripheral link : removed.links()) {
            link.linkCostItemId().ifPresent(itemId -> recoverableItems.merge(itemId, 1, Integer::sum));
        }

        RUNTIME_CACHE.clear(computerId);
        data.setDirty();
        HubLifecycleRegistry.refresh(computerId);
        return Optional.of(new DecommissionResult(removed.linkCount(), recoverableItems));
    }

    /**
     * Drops every link, on any side, whose block is at this position in this level's dimension,
     * across all computers. Returns the ids of computers that lost at least one link.
     */
    public static List<Integer> invalidateLinksAt(ServerLevel level, BlockPos pos) {
        WirelessPeripheralSavedData data = WirelessPeripheralSavedData.get(level.getServer());
        if (data.isReadOnly()) {
            return List.of();
        }
        List<Integer> changedComputers = new ArrayList<>();
        for (ComputerLinks links : data.allComputers()) {
            boolean changed = removeMatchingLinks(links, link -> link.dimension().equals(level.dimension()) && link.pos().equals(pos));
            if (changed) {
                changedComputers.add(links.computerId());
            }
        }
        if (!changedComputers.isEmpty()) {
            data.setDirty();
            for (int computerId : changedComputers) {
                HubLifecycleRegistry.refresh(computerId);
            }
        }
        return changedComputers;
    }

    /**
     * Pruning runs before the rebuild so the refreshed cache never includes links that were just
     * removed.
     */
    public static void refreshAndPrune(MinecraftServer server, int computerId) {
        runOnServerThread(server, () -> {
            pruneInvalidLinks(server, computerId);
            refreshCache(server, computerId);
        });
    }

    /**
     * Removes only links for which PeripheralResolver.isLoadedAndInvalid is true. With no entry
     * the cache is still cleared, but false is returned because no saved data changed.
     */
    public static boolean pruneInvalidLinks(MinecraftServer server, int computerId) {
        WirelessPeripheralSavedData data = WirelessPeripheralSavedData.get(server);
        if (data.isReadOnly()) {
            return false;
        }
        ComputerLinks links = data.get(computerId);
        if (links == null) {
            RUNTIME_CACHE.clear(computerId);
            return false;
        }
        boolean changed = removeMatchingLinks(links, link -> PeripheralResolver.isLoadedAndInvalid(server, link));
        if (changed) {
            data.setDirty();
        }
        return changed;
    }

    public static SourcePresence sourcePresence(MinecraftServer server, int computerId) {
        WirelessPeripheralSavedData data = WirelessPeripheralSavedData.get(server);
        // Read-only storage is reported first, even for computers that have no entry.
        if (data.isReadOnly()) {
            return SourcePresence.STORAGE_READ_ONLY;
        }
        ComputerLinks links = data.get(computerId);
        if (links == null || links.source().isEmpty()) {
            return SourcePresence.MISSING;
        }
        return SOURCE_VALIDATOR.check(server, links.source().get());
    }

    /**
     * Clears the stored source only if it sits at this exact position in this level's dimension;
     * the links themselves are kept.
     */
    public static boolean invalidateSourceComputer(ServerLevel level, int computerId, BlockPos pos) {
        WirelessPeripheralSavedData data = WirelessPeripheralSavedData.get(level.getServer());
        if (data.isReadOnly()) {
            return false;
        }
        ComputerLinks links = data.get(computerId);
        if (links == null || links.source().isEmpty()) {
            return false;
        }
        ComputerEndpoint source = links.source().get();
        if (!source.isAt(level.dimension(), pos)) {
            return false;
        }

        boolean changed = clearSource(links);
        if (changed) {
            data.setDirty();
        }
        return changed;
    }

    /**
     * Same check as invalidateSourceComputer, applied to every stored computer. Returns the ids
     * whose source was actually cleared.
     */
    public static List<Integer> invalidateSourcesAt(ServerLevel level, BlockPos pos) {
        WirelessPeripheralSavedData data = WirelessPeripheralSavedData.get(level.getServer());
        if (data.isReadOnly()) {
            return List.of();
        }

        List<Integer> invalidated = new ArrayList<>();
        for (ComputerLinks links : data.allComputers()) {
            Optional<ComputerEndpoint> source = links.source();
            if (source.isEmpty() || !source.get().isAt(level.dimension(), pos)) {
                continue;
            }
            if (clearSource(links)) {
                invalidated.add(links.computerId());
            }
        }
        if (!invalidated.isEmpty()) {
            data.setDirty();
        }
        return invalidated;
    }

    /**
     * Runtime teardown runs only when ComputerLinks reports that a source was really cleared, so
     * repeated calls do not notify the hub again.
     */
    private static boolean clearSource(ComputerLinks links) {
        if (!links.clearSource()) {
            return false;
        }
        ACTIVE_COMPUTERS.unregister(links.computerId());
        RUNTIME_CACHE.clear(links.computerId());
        HubLifecycleRegistry.refresh(links.computerId());
        return true;
    }

    /**
     * movedPositions maps old positions in originLevel to new positions in resultingLevel. Every
     * computer's source and links are remapped, changed computers get their cache rebuilt
     * immediately, and an immutable copy of their ids is returned.
     */
    public static List<Integer> handleAssemblyMove(
        ServerLevel originLevel,
        ServerLevel resultingLevel,
        Map<BlockPos, BlockPos> movedPositions
    ) {
        if (movedPositions.isEmpty()) {
            return List.of();
        }

        WirelessPeripheralSavedData data = WirelessPeripheralSavedData.get(originLevel.getServer());
        if (data.isReadOnly()) {
            return List.of();
        }
        // Always true exactly when changedComputers is non-empty.
        boolean changed = false;
        List<Integer> changedComputers = new ArrayList<>();
        for (ComputerLinks computerLinks : data.allComputers()) {
            // Both the source and the links must be remapped, even if the source already moved.
            boolean sourceChanged = remapSource(computerLinks, originLevel, resultingLevel, movedPositions);
            boolean linksChanged = remapLinks(computerLinks, originLevel, resultingLevel, movedPositions);
            if (!sourceChanged && !linksChanged) {
                continue;
            }

            changed = true;
            changedComputers.add(computerLinks.computerId());
        }

        if (changed) {
            data.setDirty();
            for (int computerId : changedComputers) {
                WirelessPeripheralManager.refreshCache(resultingLevel.getServer(), computerId);
            }
        }
        return List.copyOf(changedComputers);
    }

    /**
     * Example: a source stored at (10,64,10) in the origin dimension with a mapping to (110,70,-5)
     * becomes an endpoint in the resulting dimension at (110,70,-5), using the block state read
     * there. A source in another dimension or at an unmapped position is left untouched.
     */
    private static boolean remapSource(
        ComputerLinks links,
        ServerLevel originLevel,
        ServerLevel resultingLevel,
        Map<BlockPos, BlockPos> movedPositions
    ) {
        Optional<ComputerEndpoint> endpoint = links.source();
        if (endpoint.isEmpty() || !endpoint.get().dimension().equals(originLevel.dimension())) {
            return false;
        }

        BlockPos newSource = movedPositions.get(endpoint.get().pos());
        if (newSource == null) {
            return false;
        }

        return links.updateSource(
            endpoint.get().withPosition(resultingLevel.dimension(), newSource, resultingLevel.getBlockState(newSource))
        );
    }

    /**
     * Builds the remapped set in a LinkedHashMap keyed by name, so order and names are preserved.
     * Only if at least one link moved are the stored links cleared and put back from that map.
     */
    private static boolean remapLinks(
        ComputerLinks computerLinks,
        ServerLevel originLevel,
        ServerLevel resultingLevel,
        Map<BlockPos, BlockPos> movedPositions
    ) {
        Map<String, LinkedPeripheral> remapped = new LinkedHashMap<>();
        boolean changed = false;
        for (LinkedPeripheral link : computerLinks.links()) {
            LinkedPeripheral current = link;
            if (link.dimension().equals(originLevel.dimension())) {
                BlockPos newPos = movedPositions.get(link.pos());
                if (newPos != null) {
                    // immutable() keeps a mutable position from the caller's map from being stored
                    // inside the link.
                    current = link.withPosition(resultingLevel.dimension(), newPos.immutable());
                    changed = true;
                }
            }
            remapped.put(current.name(), current);
        }

        if (!changed) {
            return false;
        }

        computerLinks.clearLinks();
        for (LinkedPeripheral link : remapped.values()) {
            computerLinks.put(link);
        }
        return true;
    }

    /**
     * Removes each matching link from both the saved links and its cache entry by name. If that
     * leaves no links, the computer's cache is cleared entirely.
     */
    private static boolean removeMatchingLinks(ComputerLinks links, Predicate<LinkedPeripheral> predicate) {
        boolean changed = false;
        for (LinkedPeripheral link : links.links()) {
            if (predicate.test(link)) {
                links.remove(link.name());
                RUNTIME_CACHE.remove(links.computerId(), link.name());
                changed = true;
            }
        }
        if (changed && links.linkCount() == 0) {
            RUNTIME_CACHE.clear(links.computerId());
        }
        return changed;
    }

    /**
     * On the server thread the task runs synchronously; from any other thread it is queued with
     * server.execute and runs later.
     */
    private static void runOnServerThread(MinecraftServer server, Runnable task) {
        if (server.isSameThread()) {
            task.run();
        } else {
            server.execute(task);
        }
    }

    public enum CreateLinkStatus {
        CREATED,
        ALREADY_LINKED,
        COMPUTER_MISSING,
        LIMIT_REACHED,
        NAME_ALLOCATION_FAILED,
        STORAGE_READ_ONLY
    }

    /**
     * link is present only for CREATED and ALREADY_LINKED, and limit is non-zero only for
     * LIMIT_REACHED.
     */
    public record CreateLinkResult(CreateLinkStatus status, Optional<LinkedPeripheral> link, int limit) {
        public static CreateLinkResult created(LinkedPeripheral link) {
            return new CreateLinkResult(CreateLinkStatus.CREATED, Optional.of(link), 0);
        }

        public static CreateLinkResult alreadyLinked(LinkedPeripheral link) {
            return new CreateLinkResult(CreateLinkStatus.ALREADY_LINKED, Optional.of(link), 0);
        }

        public static CreateLinkResult computerMissing() {
            return new CreateLinkResult(CreateLinkStatus.COMPUTER_MISSING, Optional.empty(), 0);
        }

        public static CreateLinkResult limitReached(int limit) {
            return new CreateLinkResult(CreateLinkStatus.LIMIT_REACHED, Optional.empty(), limit);
        }

        public static CreateLinkResult nameAllocationFailed() {
            return new CreateLinkResult(CreateLinkStatus.NAME_ALLOCATION_FAILED, Optional.empty(), 0);
        }

        public static CreateLinkResult storageReadOnly() {
            return new CreateLinkResult(CreateLinkStatus.STORAGE_READ_ONLY, Optional.empty(), 0);
        }
    }

    /**
     * The compact constructor rejects a negative count and replaces the map with an immutable
     * copy; Map.copyOf also throws on null keys or values.
     */
    public record DecommissionResult(int removedLinkCount, Map<ResourceLocation, Integer> recoverableItems) {
        public DecommissionResult {
            if (removedLinkCount < 0) {
                throw new IllegalArgumentException("removedLinkCount must not be negative");
            }
            recoverableItems = Map.copyOf(recoverableItems);
        }

        /**
         * Sums the per-item counts, so {A=2, B=1} gives 3 items in total.
         */
        public int recoverableItemCount() {
            return recoverableItems.values().stream().mapToInt(Integer::intValue).sum();
        }
    }
}
