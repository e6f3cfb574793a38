/*
 * Decides a SourcePresence for a saved computer endpoint by checking, in order, that its dimension
 * exists, its chunk is loaded, the block is not air, the block ID matches when one is recorded, a
 * block entity exists, and that entity reports the expected computer ID. The first failing check
 * decides the result, so earlier failures mask later ones.
 */
package dev.taldero.ccwirelessperipheral.source;

import dev.taldero.ccwirelessperipheral.compat.ComputerIdentityResolver;
import dev.taldero.ccwirelessperipheral.link.ComputerEndpoint;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SourcePresenceValidator {
    public SourcePresence check(MinecraftServer server, ComputerEndpoint source) {
        Objects.requireNonNull(server, "server");
        Objects.requireNonNull(source, "source");
        ServerLevel level = server.getLevel(source.dimension());
        if (level == null) {
            return SourcePresence.UNKNOWN_DIMENSION;
        }
        // Tested before any block read, so an unloaded source reports UNLOADED instead of being
        // looked up.
        if (!level.hasChunkAt(source.pos())) {
            return SourcePresence.UNLOADED;
        }
        BlockState state = level.getBlockState(source.pos());
        if (state.isAir()) {
            return SourcePresence.MISSING;
        }
        // Endpoints saved without a block ID accept any non-air block.
        if (!source.expectedBlockId().isBlank()) {
            String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
            if (!blockId.equals(source.expectedBlockId())) {
                return SourcePresence.BLOCK_MISMATCH;
            }
        }
        BlockEntity blockEntity = level.getBlockEntity(source.pos());
        if (blockEntity == null) {
            return SourcePresence.BLOCK_ENTITY_UNAVAILABLE;
        }
        ComputerIdentityResolver.LookupResult identity = ComputerIdentityResolver.lookup(blockEntity);
        if (identity.status() == ComputerIdentityResolver.LookupStatus.COMPATIBILITY_ERROR) {
            return SourcePresence.COMPATIBILITY_ERROR;
        }
        // A lookup that finds no ID is reported the same as a wrong ID.
        if (!identity.found() || identity.computerId() != source.computerId()) {
            return SourcePresence.COMPUTER_ID_MISMATCH;
        }
        return SourcePresence.PRESENT;
    }
}
