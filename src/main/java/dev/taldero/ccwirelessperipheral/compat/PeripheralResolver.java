/*
 * Turns a stored link (dimension, position, side and expected block id) into a live IPeripheral
 * through the NeoForge peripheral capability. resolve returns null when the level is missing, the
 * chunk is unloaded or the block does not match. isLoadedAndInvalid returns true only for a loaded
 * chunk whose block mismatches, is air or exposes no peripheral, so unloaded links are never
 * reported invalid. Both check matchesExpectedBlock before calling resolveLive.
 */
package dev.taldero.ccwirelessperipheral.compat;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;

import dev.taldero.ccwirelessperipheral.link.LinkedPeripheral;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class PeripheralResolver {
  private PeripheralResolver() {
  }

  public static @Nullable IPeripheral resolveLive(
      final ServerLevel level,
      final BlockPos pos,
      final BlockState state,
      @Nullable final Direction preferredSide) {
    BlockEntity blockEntity = level.getBlockEntity(pos);
    IPeripheral peripheral = level.getCapability(
        PeripheralCapability.get(),
        pos,
        state,
        blockEntity,
        preferredSide);
    if (peripheral != null) {
      return peripheral;
    }

    // Falls back to a side-less query when the sided one finds nothing; with no side the two
    // queries would be the same, so the second is skipped.
    return preferredSide == null
        ? null
        : level.getCapability(PeripheralCapability.get(), pos, state, blockEntity, null);
  }

  public static @Nullable IPeripheral resolve(final MinecraftServer server, final LinkedPeripheral link) {
    ServerLevel level = server.getLevel(link.dimension());
    // Only loaded chunks are inspected, so an unloaded or missing target gives null.
    if (level == null || !level.hasChunkAt(link.pos())) {
      return null;
    }

    if (!matchesExpectedBlock(level, link)) {
      return null;
    }

    BlockState state = level.getBlockState(link.pos());
    return resolveLive(level, link.pos(), state, link.side());
  }

  public static boolean isLoadedAndInvalid(
      final MinecraftServer server,
      final LinkedPeripheral link) {
    ServerLevel level = server.getLevel(link.dimension());
    if (level == null || !level.hasChunkAt(link.pos())) {
      // Targets in unloaded chunks cannot be checked, so they are not reported invalid.
      return false;
    }

    if (!matchesExpectedBlock(level, link)) {
      return true;
    }

    BlockState state = level.getBlockState(link.pos());
    if (state.isAir()) {
      return true;
    }

    return resolveLive(level, link.pos(), state, link.side()) == null;
  }

  private static boolean matchesExpectedBlock(
      final ServerLevel level,
      final LinkedPeripheral link) {
    BlockState state = level.getBlockState(link.pos());
    if (state.isAir()) {
      return false;
    }
    // A blank expected id accepts any non-air block.
    if (link.expectedBlockId().isBlank()) {
      return true;
    }
    // Compares the block's registry name, such as "minecraft:chest", with the stored id.
    return BuiltInRegistries.BLOCK
        .getKey(state.getBlock())
        .toString()
        .equals(link.expectedBlockId());
  }
}
