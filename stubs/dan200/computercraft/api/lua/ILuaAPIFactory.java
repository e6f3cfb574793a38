// Stand-in for CC:Tweaked's dan200.computercraft.api.lua.ILuaAPIFactory.
package dan200.computercraft.api.lua;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface ILuaAPIFactory {
    @Nullable ILuaAPI create(IComputerSystem computer);
}
