// Stand-in for Minecraft's net.minecraft.world.level.LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader {
    @Deprecated
    default boolean hasChunkAt(BlockPos pos) {
        // Every chunk counts as loaded here.
        return true;
    }
}
