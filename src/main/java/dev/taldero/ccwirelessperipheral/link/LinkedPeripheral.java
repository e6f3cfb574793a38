/*
 * Describes one link from a wireless computer to the peripheral on a specific block face. It
 * records a UUID, the dimension, position and side, a computer-local name, the block id seen when
 * linked, the peripheral's types and an optional item id. `create` builds a link from a live level
 * and IPeripheral, `withPosition` moves it, and `matchesTarget` compares it with a block face. The
 * compact constructor normalises every component, so created and loaded links follow the same
 * rules. `tryLoad` returns empty only when a required field is missing or invalid; otherwise it
 * fills defaults and raises LoadResult.hadErrors.
 */
package dev.taldero.ccwirelessperipheral.link;

import dan200.computercraft.api.peripheral.IPeripheral;

import dev.taldero.ccwirelessperipheral.CCWirelessPeripheralMod;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * `id` is kept by `withPosition` and by a save/load round trip, so it identifies the link even
 * after its position changes.
 */
public record LinkedPeripheral(
        UUID id,
        ResourceKey<Level> dimension,
        BlockPos pos,
        Direction side,
        String name,
        String expectedBlockId,
        String type,
        Set<String> additionalTypes,
        Optional<ResourceLocation> linkCostItemId) {
    private static final String KEY_ID = "Id";
    private static final String KEY_DIMENSION = "Dimension";
    private static final String KEY_POS = "Pos";
    private static final String KEY_SIDE = "Side";
    private static final String KEY_NAME = "Name";
    private static final String KEY_EXPECTED_BLOCK_ID = "ExpectedBlockId";
    private static final String KEY_TYPE = "Type";
    private static final String KEY_ADDITIONAL_TYPES = "AdditionalTypes";
    private static final String KEY_LINK_COST_ITEM = "LinkCostItem";

    public LinkedPeripheral {
        id = Objects.requireNonNull(id, "id");
        dimension = Objects.requireNonNull(dimension, "dimension");
        // An immutable copy stops a mutable position from changing the record later.
        pos = Objects.requireNonNull(pos, "pos").immutable();
        side = Objects.requireNonNull(side, "side");
        // The name is trimmed and must not be blank. Otherwise this throws, which `tryLoad` turns
        // into an empty result.
        name = normaliseName(name);
        expectedBlockId = expectedBlockId == null ? "" : expectedBlockId.trim();
        type = normaliseType(type);
        // Drops nulls and blanks, trims entries and keeps their first-seen order.
        additionalTypes = immutableTypes(additionalTypes);
        // A null Optional becomes an empty one, so callers never have to null-check this
        // component.
        linkCostItemId = linkCostItemId == null ? Optional.empty() : linkCostItemId;
    }

    public static LinkedPeripheral create(
            ServerLevel level,
            BlockPos pos,
            Direction side,
            String name,
            IPeripheral peripheral,
            Optional<ResourceLocation> linkCostItemId) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(peripheral, "peripheral");
        // The block id is read from whatever currently stands at `pos` in this level.
        String blockId = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString();
        return new LinkedPeripheral(
                UUID.randomUUID(),
                level.dimension(),
                pos.immutable(),
                side,
                name,
                blockId,
                peripheral.getType(),
                peripheral.getAdditionalTypes(),
                linkCostItemId);
    }

    public LinkedPeripheral withPosition(ResourceKey<Level> newDimension, BlockPos newPos) {
        // Keeps the id, side, name and stored block id; only the dimension and position change.
        return new LinkedPeripheral(id, newDimension, newPos.immutable(), side, name, expectedBlockId, type,
                additionalTypes, linkCostItemId);
    }

    public boolean matchesTarget(ResourceKey<Level> dimension, BlockPos pos, Direction side) {
        return this.dimension.equals(dimension)
                && this.pos.equals(pos)
                && this.side == side;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID(KEY_ID, id);
        tag.putString(KEY_DIMENSION, dimension.location().toString());
        tag.putLong(KEY_POS, pos.asLong());
        // The side is stored as its 3D data value, which `tryLoad` range-checks before converting
        // it back.
        tag.putInt(KEY_SIDE, side.get3DDataValue());
        tag.putString(KEY_NAME, name);
        tag.putString(KEY_EXPECTED_BLOCK_ID, expectedBlockId);
        tag.putString(KEY_TYPE, type);
        ListTag additional = new ListTag();
        for (String additionalType : additionalTypes) {
            if (!additionalType.isBlank()) {
                additional.add(StringTag.valueOf(additionalType));
            }
        }
        // The list is always written, even when empty, because `loadAdditionalTypes` flags a
        // missing key as an error.
        tag.put(KEY_ADDITIONAL_TYPES, additional);
        // The key is omitted when there is no item, and `loadLinkCostItemId` treats that absence
        // as normal.
        linkCostItemId.ifPresent(itemId -> tag.putString(KEY_LINK_COST_ITEM, itemId.toString()));
        return tag;
    }

    public static Optional<LoadResult> tryLoad(CompoundTag tag) {
        try {
            // Any of these four required keys being missing or of the wrong type rejects the entry
            // instead of repairing it.
            if (!tag.contains(KEY_DIMENSION, Tag.TAG_STRING)
                    || !tag.contains(KEY_POS, Tag.TAG_LONG)
                    || !tag.contains(KEY_SIDE, Tag.TAG_INT)
                    || !tag.contains(KEY_NAME, Tag.TAG_STRING)) {
                return Optional.empty();
            }

            boolean hadErrors = false;
            UUID id;
            // Entries without an id get a fresh one and are flagged so the caller can save the
            // repaired data.
            if (tag.hasUUID(KEY_ID)) {
                id = tag.getUUID(KEY_ID);
            } else {
                id = UUID.randomUUID();
                hadErrors = true;
            }

            // `parse` throws on malformed text; the catch below turns that into an empty result.
            ResourceLocation dimensionId = ResourceLocation.parse(tag.getString(KEY_DIMENSION));
            int sideValue = tag.getInt(KEY_SIDE);
            // Direction has six values, so stored values 0 to 5 are accepted and values such as -1
            // or 6 reject the entry.
            if (sideValue < 0 || sideValue >= Direction.values().length) {
                return Optional.empty();
            }

            // A missing block id becomes an empty string and is flagged.
            String expectedBlockId = tag.contains(KEY_EXPECTED_BLOCK_ID, Tag.TAG_STRING)
                    ? tag.getString(KEY_EXPECTED_BLOCK_ID)
                    : "";
            if (!tag.contains(KEY_EXPECTED_BLOCK_ID, Tag.TAG_STRING)) {
                hadErrors = true;
            }
            // A missing type defaults to "peripheral" and is flagged, matching what
            // `normaliseType` gives for blank input.
            String type = tag.contains(KEY_TYPE, Tag.TAG_STRING)
                    ? tag.getString(KEY_TYPE)
                    : "peripheral";
            if (!tag.contains(KEY_TYPE, Tag.TAG_STRING)) {
                hadErrors = true;
            }
            TypesLoadResult additionalTypes = loadAdditionalTypes(tag);
            hadErrors |= additionalTypes.hadErrors();
            ItemIdLoadResult linkCostItem = loadLinkCostItemId(tag);
            hadErrors |= linkCostItem.hadErrors();
            // A name that is blank after trimming makes the constructor throw here, and the catch
            // below turns that into an empty result.
            LinkedPeripheral link = new LinkedPeripheral(
                    id,
                    ResourceKey.create(Registries.DIMENSION, dimensionId),
                    BlockPos.of(tag.getLong(KEY_POS)),
                    Direction.from3DDataValue(sideValue),
                    tag.getString(KEY_NAME),
                    expectedBlockId,
                    type,
                    additionalTypes.types(),
                    linkCostItem.itemId());
            return Optional.of(new LoadResult(link, hadErrors));
        } catch (RuntimeException error) {
            // Logged once for the entry; the caller adds its own skip warning with the list index.
            CCWirelessPeripheralMod.LOGGER.warn("Failed to load a wireless peripheral link entry.", error);
            return Optional.empty();
        }
    }

    private static ItemIdLoadResult loadLinkCostItemId(CompoundTag tag) {
        // An absent key means no item, and it is not an error.
        if (!tag.contains(KEY_LINK_COST_ITEM)) {
            return new ItemIdLoadResult(Optional.empty(), false);
        }
        // The key exists but is not a string, so it is dropped and flagged.
        if (!tag.contains(KEY_LINK_COST_ITEM, Tag.TAG_STRING)) {
            return new ItemIdLoadResult(Optional.empty(), true);
        }

        // `tryParse` returns null for invalid text, which gives an empty item and raises the error
        // flag.
        ResourceLocation itemId = ResourceLocation.tryParse(tag.getString(KEY_LINK_COST_ITEM));
        return new ItemIdLoadResult(Optional.ofNullable(itemId), itemId == null);
    }

    private static String normaliseName(String name) {
        String value = Objects.requireNonNull(name, "name").trim();
        if (value.isEmpty()) {
            throw new IllegalArgumentException("name must not be blank");
        }
        return value;
    }

    private static String normaliseType(String type) {
        String value = type == null ? "" : type.trim();
        return value.isEmpty() ? "peripheral" : value;
    }

    private static Set<String> immutableTypes(Set<String> values) {
        if (values == null || values.isEmpty()) {
            return Set.of();
        }

        LinkedHashSet<String> cleaned = new LinkedHashSet<>();
        for (String value : values) {
            if (value == null) {
                continue;
            }
            String type = value.trim();
            if (!type.isEmpty()) {
                cleaned.add(type);
            }
        }
        // For example, {" a", "a", "", null, "b"} becomes ["a", "b"].
        return cleaned.isEmpty() ? Set.of() : Collections.unmodifiableSet(cleaned);
    }

    private static TypesLoadResult loadAdditionalTypes(CompoundTag tag) {
        // Flagged because `save` always writes this key, so its absence means the data was not
        // written by this code.
        if (!tag.contains(KEY_ADDITIONAL_TYPES)) {
            return new TypesLoadResult(Set.of(), true);
        }
        Tag rawTag = tag.get(KEY_ADDITIONAL_TYPES);
        if (!(rawTag instanceof ListTag list)) {
            return new TypesLoadResult(Set.of(), true);
        }
        // A list of non-string elements discards the whole field rather than single entries.
        if (!list.isEmpty() && list.getElementType() != Tag.TAG_STRING) {
            return new TypesLoadResult(Set.of(), true);
        }

        Set<String> types = new LinkedHashSet<>();
        boolean hadErrors = false;
        for (int i = 0; i < list.size(); i++) {
            // Blank entries are dropped and flagged. Entries that become equal after trimming
            // merge silently in the set.
            String value = list.getString(i).trim();
            if (value.isEmpty()) {
                hadErrors = true;
            } else {
                types.add(value);
            }
        }
        // The constructor's `immutableTypes` still cleans this set again and makes it
        // unmodifiable.
        return new TypesLoadResult(types, hadErrors);
    }

    public record LoadResult(LinkedPeripheral link, boolean hadErrors) {
        public LoadResult {
            Objects.requireNonNull(link, "link");
        }
    }

    private record ItemIdLoadResult(Optional<ResourceLocation> itemId, boolean hadErrors) {
    }

    private record TypesLoadResult(Set<String> types, boolean hadErrors) {
    }
}
