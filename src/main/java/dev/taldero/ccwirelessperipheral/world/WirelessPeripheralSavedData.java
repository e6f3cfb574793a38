/*
 * Keeps a map from computer id to ComputerLinks in the overworld's saved-data storage, read from
 * and written to NBT under a format version. Loading accepts the current format and one older
 * format. A clean load of the older format is marked dirty, so the next save rewrites it at the
 * current version. An unknown version, a malformed list, an entry that fails to load or a
 * duplicate id switches the instance to read-only mode: it keeps a copy of the original tag,
 * getOrCreate and remove throw, and save hands that copy back unchanged. Callers get the shared
 * instance through get and should check isReadOnly before mutating.
 */
package dev.taldero.ccwirelessperipheral.world;

import dev.taldero.ccwirelessperipheral.CCWirelessPeripheralMod;
import dev.taldero.ccwirelessperipheral.link.ComputerLinks;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jspecify.annotations.Nullable;

public final class WirelessPeripheralSavedData extends SavedData {
    private static final String FILE_NAME = "cc_wireless_peripheral_sable_links";
    private static final String KEY_FORMAT_VERSION = "FormatVersion";
    private static final String KEY_COMPUTERS = "Computers";
    private static final int LEGACY_FORMAT_VERSION = 4;
    private static final int FORMAT_VERSION = 5;

    /**
     * Keyed by computer id. Insertion order is kept, so save writes computers in the order they
     * were loaded or created.
     */
    private final Map<Integer, ComputerLinks> computers = new LinkedHashMap<>();
    /**
     * Read-only mode depends on whether this field is set, not on readOnlyReason; load sets both
     * together.
     */
    private final @Nullable CompoundTag preservedReadOnlyData;
    private final @Nullable String readOnlyReason;

    public WirelessPeripheralSavedData() {
        this(null, null);
    }

    private WirelessPeripheralSavedData(@Nullable CompoundTag preservedReadOnlyData, @Nullable String readOnlyReason) {
        this.preservedReadOnlyData = preservedReadOnlyData;
        this.readOnlyReason = readOnlyReason;
    }

    /**
     * Returns the single instance stored under FILE_NAME in the overworld's data storage. It
     * creates an empty, writable instance when no file exists and otherwise builds one through
     * load.
     */
    public static WirelessPeripheralSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WirelessPeripheralSavedData::new, WirelessPeripheralSavedData::load),
                FILE_NAME
        );
    }

    public static WirelessPeripheralSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing or non-int version reads as 0, which versionReadOnlyReason reports as an
        // unsupported migration source.
        int storedVersion = tag.contains(KEY_FORMAT_VERSION, Tag.TAG_INT) ? tag.getInt(KEY_FORMAT_VERSION) : 0;
        Tag computersTag = tag.get(KEY_COMPUTERS);
        String readOnlyReason = versionReadOnlyReason(storedVersion);
        ListTag list = null;
        if (!(computersTag instanceof ListTag rawList)) {
            readOnlyReason = appendReason(readOnlyReason,
                    "saved data has no valid Computers list");
        } else if (!rawList.isEmpty() && rawList.getElementType() != Tag.TAG_COMPOUND) {
            readOnlyReason = appendReason(readOnlyReason,
                    "saved data has a malformed Computers list");
        } else {
            list = rawList;
        }
        Map<Integer, ComputerLinks> loadedComputers = new LinkedHashMap<>();
        boolean entryErrors = false;
        // list stays null when the Computers tag failed a check. In that case no entries load, and
        // the reason set above already makes the data read-only.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Any entry that cannot be loaded exactly makes the storage read-only,
                // so the original NBT is kept instead of being rewritten partially.
                Optional<ComputerLinks.LoadResult> loaded =
                        ComputerLinks.tryLoad(list.getCompound(i), true);
                if (loaded.isEmpty()) {
                    entryErrors = true;
                    CCWirelessPeripheralMod.LOGGER.warn(
                            "Skipped invalid wireless peripheral computer entry {} while loading format {}.",
                            i,
                            storedVersion
                    );
                    continue;
                }
                ComputerLinks.LoadResult result = loaded.get();
                entryErrors |= result.hadErrors();
                ComputerLinks links = result.links();
                // putIfAbsent keeps the first entry for an id and flags any later one. For
                // example, entries for ids 3, 7, 3 load ids 3 and 7 and make the storage
                // read-only.
                if (loadedComputers.putIfAbsent(links.computerId(), links) != null) {
                    entryErrors = true;
                    CCWirelessPeripheralMod.LOGGER.warn(
                            "Skipped duplicate wireless peripheral entry for computer {}.",
                            links.computerId()
                    );
                }
            }
        }
        if (entryErrors) {
            readOnlyReason = appendReason(readOnlyReason,
                    "one or more computer or link entries could not be loaded exactly");
        }

        // The tag is copied here, so later changes to the caller's tag do not alter what save
        // writes back.
        WirelessPeripheralSavedData data = readOnlyReason == null
                ? new WirelessPeripheralSavedData()
                : new WirelessPeripheralSavedData(tag.copy(), readOnlyReason);
        // Read-only data still keeps whatever computers did load, so get and allComputers can
        // answer queries.
        data.computers.putAll(loadedComputers);
        if (data.isReadOnly()) {
            CCWirelessPeripheralMod.LOGGER.error(
                    "Wireless peripheral storage is read-only: {}. The original NBT will be preserved without downgrade.",
                    data.readOnlyReason()
            );
        } else if (storedVersion == LEGACY_FORMAT_VERSION) {
            CCWirelessPeripheralMod.LOGGER.info(
                    "Migrated wireless peripheral saved data from format {} to {}.",
                    LEGACY_FORMAT_VERSION,
                    FORMAT_VERSION
            );
            data.setDirty();
        }
        return data;
    }

    /**
     * Returns null for formats 5 and 4. A version above 5 is reported as too new, and any other
     * version below 5, including 0, as unsupported.
     */
    private static @Nullable String versionReadOnlyReason(int storedVersion) {
        if (storedVersion == FORMAT_VERSION || storedVersion == LEGACY_FORMAT_VERSION) {
            return null;
        }
        if (storedVersion > FORMAT_VERSION) {
            return "saved data format " + storedVersion + " is newer than supported format "
                    + FORMAT_VERSION;
        }
        return "saved data format " + storedVersion + " is not a supported migration source";
    }

    /**
     * Joins reasons with "; ". For example, version 3 with no list gives "saved data format 3 is
     * not a supported migration source; saved data has no valid Computers list".
     */
    private static String appendReason(@Nullable String current, String addition) {
        return current == null ? addition : current + "; " + addition;
    }

    public boolean isReadOnly() {
        return this.preservedReadOnlyData != null;
    }

    /**
     * Never returns null, so the result can go straight into log and exception messages.
     */
    public String readOnlyReason() {
        return this.readOnlyReason == null ? "storage is writable" : this.readOnlyReason;
    }

    public ComputerLinks getOrCreate(int computerId) {
        requireWritable();
        return this.computers.computeIfAbsent(computerId, ComputerLinks::new);
    }

    /**
     * Not guarded by requireWritable, so lookups work in read-only mode; returns null for an id
     * with no entry.
     */
    public ComputerLinks get(int computerId) {
        return this.computers.get(computerId);
    }

    public ComputerLinks remove(int computerId) {
        requireWritable();
        return this.computers.remove(computerId);
    }

    /**
     * Returns an immutable snapshot that callers can iterate while entries are added or removed.
     */
    public Collection<ComputerLinks> allComputers() {
        return List.copyOf(this.computers.values());
    }

    private void requireWritable() {
        if (isReadOnly()) {
            throw new IllegalStateException("Wireless peripheral storage is read-only: " + readOnlyReason());
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // In read-only mode the passed tag is ignored, and every save returns a fresh copy of the
        // original contents.
        if (this.preservedReadOnlyData != null) {
            return this.preservedReadOnlyData.copy();
        }
        // Always writes the current version, so a migrated format 4 file is upgraded on its first
        // save.
        tag.putInt(KEY_FORMAT_VERSION, FORMAT_VERSION);
        ListTag list = new ListTag();
        for (ComputerLinks links : this.computers.values()) {
            list.add(links.save());
        }
        tag.put(KEY_COMPUTERS, list);
        return tag;
    }
}
