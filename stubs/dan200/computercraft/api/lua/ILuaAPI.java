// Stand-in for CC:Tweaked's dan200.computercraft.api.lua.ILuaAPI.
package dan200.computercraft.api.lua;

import org.jspecify.annotations.Nullable;

public interface ILuaAPI {
    String[] getNames();

    default @Nullable String getModuleName() {
        return null;
    }

    default void startup() {
    }

    default void update() {
    }

    default void shutdown() {
    }
}
