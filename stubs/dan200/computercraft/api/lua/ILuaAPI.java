// Stand-in for CC:Tweaked's dan200.computercraft.api.lua.ILuaAPI.
package dan200.computercraft.api.lua;

public interface ILuaAPI {
    String[] getNames();

    default void startup() {
    }

    default void update() {
    }

    default void shutdown() {
    }
}
