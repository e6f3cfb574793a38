// Stand-in for Sable's dev.ryanhcode.sable.api.SubLevelAssemblyHelper: moves blocks by a plain offset.
package dev.ryanhcode.sable.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class SubLevelAssemblyHelper {
    public static void moveBlocks(ServerLevel level, AssemblyTransform transform, Iterable<BlockPos> blocks) {
        for (BlockPos pos : blocks) {
            level.moveBlock(pos, transform.getLevel(), transform.apply(pos));
        }
    }

    public static class AssemblyTransform {
        private final BlockPos anchorPos;
        private final BlockPos resultingAnchorPos;
        private final ServerLevel resultingLevel;

        public AssemblyTransform(BlockPos anchorPos, BlockPos resultingAnchorPos, ServerLevel resultingLevel) {
            this.anchorPos = anchorPos;
            this.resultingAnchorPos = resultingAnchorPos;
            this.resultingLevel = resultingLevel;
        }

        public ServerLevel getLevel() {
            return resultingLevel;
        }

        public BlockPos apply(BlockPos pos) {
            return pos.offset(
                    resultingAnchorPos.getX() - anchorPos.getX(),
                    resultingAnchorPos.getY() - anchorPos.getY(),
                    resultingAnchorPos.getZ() - anchorPos.getZ());
        }
    }
}
