/*
 * Gives the thin box lining one face of a block, in block-local coordinates from 0 to 1, for
 * outlining that face.
 */
package dev.taldero.ccwirelessperipheral.util;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class FaceOutlines {
    private static final double DEPTH = 1.0D / 16.0D;

    private FaceOutlines() {
    }

    /** A box {@code 1/16} deep on the given face of the unit cube. */
    public static AABB getOutline(Direction side) {
        // The box covers the whole face and extends inward by DEPTH. For example, UP spans y from
        // 15/16 to 1 over full x and z.
        return switch (side) {
            case DOWN -> new AABB(0.0D, 0.0D, 0.0D, 1.0D, DEPTH, 1.0D);
            case UP -> new AABB(0.0D, 1.0D - DEPTH, 0.0D, 1.0D, 1.0D, 1.0D);
            case NORTH -> new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, DEPTH);
            case SOUTH -> new AABB(0.0D, 0.0D, 1.0D - DEPTH, 1.0D, 1.0D, 1.0D);
            case WEST -> new AABB(0.0D, 0.0D, 0.0D, DEPTH, 1.0D, 1.0D);
            case EAST -> new AABB(1.0D - DEPTH, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);
        };
    }
}
