// Stand-in for CC:Tweaked's dan200.computercraft.api.ComputerCraftAPI.
package dan200.computercraft.api;

import dan200.computercraft.api.lua.ILuaAPIFactory;
import dan200.computercraft.impl.ApiFactories;

public final class ComputerCraftAPI {
    private ComputerCraftAPI() {
    }

    public static void registerAPIFactory(ILuaAPIFactory factory) {
        ApiFactories.register(factory);
    }
}
