/*
 * Stores where one wireless computer sits (its dimension, block position and the registry id of
 * the block found there) and writes it to and reads it from a compound tag. The `from` factories
 * build an instance from a live server level or a given block state. `isAt` matches it against a
 * location. `saveInto` writes three fixed keys that `tryLoad` reads back. The keys are public
 * because ComputerLinks checks them to tell a missing source from a damaged one. In `tryLoad`, a
 * runtime failure while parsing is logged and gives an empty result.
 */
package dev.taldero.ccwirelessperipheral.link;

import dev.taldero.ccwirelessperipheral.CCWirelessPeripheralMod;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Saved position, dimension and block id of one wireless computer.
 */
public record ComputerEndpoint(
        int computerId,
        ResourceKey<Level> dimension,
        BlockPos pos,
        String expectedBlockId) {
    /**
     * These keys share a tag with ComputerLinks' own "ComputerId" and "Links" keys, so their names
     * must not collide with those.
     */
    public static final String KEY_SOURCE_DIMENSION = "SourceDimension";
    public static final String KEY_SOURCE_POS = "SourcePos";
    public static final String KEY_EXPECTED_COMPUTER_BLOCK_ID = "ExpectedComputerBlockId";

    public ComputerEndpoint {
        // This is the same non-negative rule that the ComputerLinks constructor enforces, so an
        // endpoint can always be stored in a matching ComputerLinks.
        if (computerId < 0) {
            throw new IllegalArgumentException("computerId must be non-negative");
        }
        dimension = Objects.requireNonNull(dimension, "dimension");
        // `immutable()` keeps a mutable position passed in from changing this record afterwards.
        pos = Objects.requireNonNull(pos, "pos").immutable();
        // Null becomes an empty string, so `saveInto` always has a non-null value to write.
        expectedBlockId = expectedBlockId == null ? "" : expectedBlockId.trim();
    }

    public static ComputerEndpoint from(int computerId, ServerLevel level, BlockPos pos) {
        // Reads the block that is currently at `pos`, so the expected id reflects what stands
        // there at this moment.
        return from(computerId, level.dimension(), pos, level.getBlockState(pos));
    }

    public static ComputerEndpoint from(
            int computerId,
            ResourceKey<Level> dimension,
            BlockPos pos,
            BlockState state) {
        // The registry key is stored in its "namespace:path" text form.
        return new ComputerEndpoint(
                computerId,
                dimension,
                pos,
                BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
    }

    /**
     * Keeps the computer id but takes the block id from the new state, unlike
     * LinkedPeripheral.withPosition, which keeps its old block id.
     */
    public ComputerEndpoint withPosition(ResourceKey<Level> newDimension, BlockPos newPos, BlockState state) {
        return from(computerId, newDimension, newPos, state);
    }

    public boolean isAt(ResourceKey<Level> dimension, BlockPos pos) {
        return this.dimension.equals(dimension) && this.pos.equals(pos);
    }

    public void saveInto(CompoundTag tag) {
        tag.putString(KEY_SOURCE_DIMENSION, dimension.location().toString());
        // Packs the position into one long; `BlockPos.of` in `tryLoad` unpacks it.
        tag.putLong(KEY_SOURCE_POS, pos.asLong());
        tag.putString(KEY_EXPECTED_COMPUTER_BLOCK_ID, expectedBlockId);
    }

    public static Optional<ComputerEndpoint> tryLoad(int computerId, CompoundTag tag) {
        try {
            // Only the dimension and position are required. A missing block-id key reads as an
            // empty string, and ComputerLinks.tryLoad flags that case.
            if (!tag.contains(KEY_SOURCE_DIMENSION, Tag.TAG_STRING)
                    || !tag.contains(KEY_SOURCE_POS, Tag.TAG_LONG)) {
                return Optional.empty();
            }

            ResourceKey<Level> dimension = ResourceKey.create(
                    Registries.DIMENSION,
                    ResourceLocation.parse(tag.getString(KEY_SOURCE_DIMENSION)));
            BlockPos pos = BlockPos.of(tag.getLong(KEY_SOURCE_POS));
            String expectedBlockId = tag.getString(KEY_EXPECTED_COMPUTER_BLOCK_ID);
            return Optional.of(new ComputerEndpoint(computerId, dimension, pos, expectedBlockId));
        } catch (RuntimeException error) {
            CCWirelessPeripheralMod.LOGGER.warn(
                    "Failed to load source endpoint for wireless computer {}.",
                    computerId,
                    error);
            // Both a caught failure and missing keys end as empty, but only the failure is logged.
            return Optional.empty();
        }
    }
}
