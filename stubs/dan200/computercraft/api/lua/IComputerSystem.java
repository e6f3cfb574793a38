// Stand-in for CC:Tweaked's dan200.computercraft.api.lua.IComputerSystem.
package dan200.computercraft.api.lua;

import dan200.computercraft.api.peripheral.IComputerAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public interface IComputerSystem extends IComputerAccess {
    ServerLevel getLevel();

    BlockPos getPosition();
}
