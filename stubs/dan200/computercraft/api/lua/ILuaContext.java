// Stand-in for CC:Tweaked's dan200.computercraft.api.lua.ILuaContext.
package dan200.computercraft.api.lua;

public interface ILuaContext {
}
