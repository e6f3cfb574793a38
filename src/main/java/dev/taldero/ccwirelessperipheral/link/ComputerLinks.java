/*
 * Holds one wireless computer's optional source endpoint and its linked peripherals, keyed by
 * peripheral name in insertion order. Callers change it through the source and link mutators,
 * whose boolean results report whether anything changed. `allocateName` gets names for new links
 * from CC:Tweaked's allocator and skips names this computer already uses. `save` writes the id,
 * the source keys and a list of link compounds into one tag. `tryLoad` rebuilds the object from
 * such a tag, skipping bad parts and reporting through LoadResult.hadErrors whether anything was
 * defaulted or dropped.
 */
package dev.taldero.ccwirelessperipheral.link;

import dev.taldero.ccwirelessperipheral.CCWirelessPeripheralMod;
import dev.taldero.ccwirelessperipheral.compat.CcPeripheralNameAllocator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Runtime representation of one wireless computer's source and links.
 */
public final class ComputerLinks {
    private static final String KEY_COMPUTER_ID = "ComputerId";
    private static final String KEY_LINKS = "Links";

    private final int computerId;
    /**
     * Null means no source is recorded; `source()` wraps it in an Optional.
     */
    private ComputerEndpoint source;
    /**
     * A LinkedHashMap keeps `links()`, `find` and `save` in insertion order. Each key equals its
     * link's already-trimmed name.
     */
    private final Map<String, LinkedPeripheral> links = new LinkedHashMap<>();

    public ComputerLinks(int computerId) {
        if (computerId < 0) {
            throw new IllegalArgumentException("computerId must be non-negative");
        }
        this.computerId = computerId;
    }

    public int computerId() {
        return computerId;
    }

    public Optional<ComputerEndpoint> source() {
        return Optional.ofNullable(source);
    }

    /**
     * Adds or refreshes the source record.
     *
     * @return true when the source record changed
     */
    public boolean updateSource(ComputerEndpoint endpoint) {
        if (endpoint == null) {
            throw new IllegalArgumentException("endpoint must not be null");
        }
        // Rejects an endpoint that belongs to a different computer, so the source always matches
        // `computerId`.
        if (endpoint.computerId() != computerId) {
            throw new IllegalArgumentException("endpoint computerId does not match links computerId");
        }
        // Record equality compares all four components. When no source is set, `equals(null)` is
        // false, so the first call stores the endpoint and returns true.
        if (endpoint.equals(source)) {
            return false;
        }
        source = endpoint;
        return true;
    }

    public boolean clearSource() {
        if (source == null) {
            return false;
        }
        source = null;
        return true;
    }

    public List<LinkedPeripheral> links() {
        // Returns an unmodifiable copy, so later map changes do not show through it.
        return List.copyOf(links.values());
    }

    public int linkCount() {
        return links.size();
    }

    /**
     * Matches the exact key with no trimming, so " modem_0" will not find "modem_0".
     */
    public Optional<LinkedPeripheral> get(String name) {
        return Optional.ofNullable(links.get(name));
    }

    public Optional<LinkedPeripheral> find(ResourceKey<Level> dimension, BlockPos pos, Direction side) {
        // This is a linear scan. If several links target the same block face, the
        // earliest-inserted one wins.
        return links.values().stream()
                .filter(link -> link.matchesTarget(dimension, pos, side))
                .findFirst();
    }

    public void put(LinkedPeripheral link) {
        // Silently replaces any link with the same name, unlike `tryLoad`, which keeps the first
        // one.
        links.put(link.name(), link);
    }

    public boolean remove(String name) {
        return links.remove(name) != null;
    }

    public void clearLinks() {
        links.clear();
    }

    /**
     * Allocates a computer-local peripheral name through CC:Tweaked, then checks it against this
     * computer's existing links, retrying a limited number of times on collision.
     */
    public Optional<String> allocateName(MinecraftServer server, String peripheralType) {
        String type = normalisePeripheralType(peripheralType);
        // Each attempt asks the allocator for a fresh id, so a name already used here is retried,
        // up to 32 times.
        for (int attempt = 0; attempt < 32; attempt++) {
            OptionalInt allocatedId = CcPeripheralNameAllocator.nextPeripheralId(server, type);
            // If the allocator gives no id, the method stops at once without retrying.
            if (allocatedId.isEmpty()) {
                return Optional.empty();
            }

            // For example, type "modem" with allocated id 3 gives "modem_3".
            String candidate = type + "_" + allocatedId.getAsInt();
            if (!links.containsKey(candidate)) {
                return Optional.of(candidate);
            }
        }

        // This is reached only after all 32 candidates collided with existing link names.
        CCWirelessPeripheralMod.LOGGER.error(
                "CC:Tweaked allocated 32 colliding peripheral names of type '{}' for computer {}. New link rejected.",
                type,
                computerId);
        return Optional.empty();
    }

    private static String normalisePeripheralType(String type) {
        // A null, empty or whitespace-only type becomes "peripheral"; any other type is trimmed.
        String value = type == null || type.isBlank() ? "peripheral" : type.trim();
        return value.isBlank() ? "peripheral" : value;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt(KEY_COMPUTER_ID, computerId);
        // With no source, no source keys are written, so `tryLoad` sees a computer without a
        // source rather than a broken one.
        if (source != null) {
            source.saveInto(tag);
        }
        ListTag list = new ListTag();
        for (LinkedPeripheral link : links.values()) {
            list.add(link.save());
        }
        // The list is written even when empty, which lets a tag saved here pass `tryLoad` with
        // `requireLinksList` set.
        tag.put(KEY_LINKS, list);
        return tag;
    }

    /**
     * When `requireLinksList` is true, a tag without a ListTag under "Links" is rejected outright.
     * When it is false, a missing list counts as no links.
     */
    public static Optional<LoadResult> tryLoad(CompoundTag tag, boolean requireLinksList) {
        try {
            // A missing or non-int id makes the entry unusable, so it returns empty without
            // logging.
            if (!tag.contains(KEY_COMPUTER_ID, Tag.TAG_INT)) {
                return Optional.empty();
            }

            // A negative stored id makes the constructor throw; the catch at the end logs it and
            // returns empty.
            ComputerLinks links = new ComputerLinks(tag.getInt(KEY_COMPUTER_ID));
            boolean hadErrors = false;
            Optional<ComputerEndpoint> source = ComputerEndpoint.tryLoad(links.computerId, tag);
            if (source.isPresent()) {
                links.updateSource(source.get());
                // The source loaded, but its block id was absent and read as an empty string, so
                // the entry counts as repaired.
                if (!tag.contains(ComputerEndpoint.KEY_EXPECTED_COMPUTER_BLOCK_ID, Tag.TAG_STRING)) {
                    hadErrors = true;
                }
            } else if (tag.contains(ComputerEndpoint.KEY_SOURCE_DIMENSION)
                    || tag.contains(ComputerEndpoint.KEY_SOURCE_POS)) {
                // A source key is present but could not be parsed. The source is dropped, while
                // the links are still loaded.
                hadErrors = true;
                CCWirelessPeripheralMod.LOGGER.warn(
                        "Skipped invalid source endpoint for wireless computer {}.",
                        links.computerId);
            }

            Tag linksTag = tag.get(KEY_LINKS);
            if (requireLinksList && !(linksTag instanceof ListTag)) {
                return Optional.empty();
            }
            // A non-empty list holding non-compound elements rejects the whole entry. An empty
            // list's element type is not checked.
            if (linksTag instanceof ListTag rawList
                    && !rawList.isEmpty()
                    && rawList.getElementType() != Tag.TAG_COMPOUND) {
                return Optional.empty();
            }

            // With no list, which is allowed only when `requireLinksList` is false, the loop runs
            // zero times.
            ListTag list = linksTag instanceof ListTag rawList ? rawList : new ListTag();
            for (int i = 0; i < list.size(); i++) {
                Optional<LinkedPeripheral.LoadResult> loaded = LinkedPeripheral.tryLoad(list.getCompound(i));
                // One bad link is skipped and flagged without discarding the others.
                if (loaded.isEmpty()) {
                    hadErrors = true;
                    CCWirelessPeripheralMod.LOGGER.warn(
                            "Skipped invalid wireless peripheral link {} for computer {}.",
                            i,
                            links.computerId);
                    continue;
                }

                LinkedPeripheral.LoadResult loadResult = loaded.get();
                hadErrors |= loadResult.hadErrors();
                LinkedPeripheral link = loadResult.link();
                // `putIfAbsent` keeps the first link with a given name. Later duplicates are
                // dropped and flagged, where `put` would overwrite.
                if (links.links.putIfAbsent(link.name(), link) != null) {
                    hadErrors = true;
                    CCWirelessPeripheralMod.LOGGER.warn(
                            "Skipped duplicate wireless peripheral name '{}' for computer {}.",
                            link.name(),
                            links.computerId);
                }
            }
            return Optional.of(new LoadResult(links, hadErrors));
        } catch (RuntimeException error) {
            // Any runtime failure discards the whole computer entry, not just the part being read.
            CCWirelessPeripheralMod.LOGGER.warn("Failed to load wireless peripheral computer entry.", error);
            return Optional.empty();
        }
    }

    /**
     * `hadErrors` is true when anything was defaulted, dropped or deduplicated during loading.
     */
    public record LoadResult(ComputerLinks links, boolean hadErrors) {
        public LoadResult {
            if (links == null) {
                throw new IllegalArgumentException("links must not be null");
            }
        }
    }
}
