// Stand-in for CC:Tweaked's dan200.computercraft.shared.computer.blocks.ComputerBlockEntity.
package dan200.computercraft.shared.computer.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ComputerBlockEntity extends AbstractComputerBlockEntity {
    public ComputerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
