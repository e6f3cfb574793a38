// Stand-in for CC:Tweaked's dan200.computercraft.core.methods.LuaMethod.
package dan200.computercraft.core.methods;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.ILuaContext;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.MethodResult;

@FunctionalInterface
public interface LuaMethod {
    MethodResult apply(Object target, ILuaContext context, IArguments args) throws LuaException;
}
