// Stand-in for CC:Tweaked's dan200.computercraft.shared.computer.blocks.AbstractComputerBlockEntity.
package dan200.computercraft.shared.computer.blocks;

import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.core.ServerContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public abstract class AbstractComputerBlockEntity extends BlockEntity {
    private int computerID = -1;
    private @Nullable ServerComputer computer;

    protected AbstractComputerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public final int getComputerID() {
        return computerID;
    }

    public final void setComputerID(int id) {
        computerID = id;
    }

    public final ServerComputer createServerComputer() {
        ServerLevel serverLevel = (ServerLevel) level;
        ServerContext context = ServerContext.get(serverLevel.getServer());
        if (computerID < 0) {
            computerID = context.getNextId("computer");
        }
        if (computer == null) {
            computer = new ServerComputer(serverLevel, worldPosition, computerID);
            context.register(this);
        }
        return computer;
    }

    public void serverTick() {
        if (computer != null) {
            computer.setPosition((ServerLevel) level, worldPosition);
            computer.tickServer();
        }
    }

    public void unload() {
        if (computer != null) {
            computer.shutdown();
            ServerContext.get(computer.getLevel().getServer()).unregister(this);
            computer = null;
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        unload();
    }
}
