// Stand-in for CC:Tweaked's dan200.computercraft.api.lua.LuaException.
package dan200.computercraft.api.lua;

import org.jspecify.annotations.Nullable;

public class LuaException extends Exception {
    private static final long serialVersionUID = -6136063076818512651L;

    public LuaException(@Nullable String message) {
        super(message);
    }
}
