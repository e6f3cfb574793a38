/*
 * Pairs a block position with a side; of stores an immutable copy of the position.
 */
package dev.taldero.ccwirelessperipheral.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BlockFace(BlockPos pos, Direction side) {
    public static BlockFace of(BlockPos pos, Direction side) {
        return new BlockFace(pos.immutable(), side);
    }
}
