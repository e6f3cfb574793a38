// Stand-in for CC:Tweaked's dan200.computercraft.api.lua.IArguments.
package dan200.computercraft.api.lua;

import java.util.Map;

import org.jspecify.annotations.Nullable;

public interface IArguments {
    int count();

    @Nullable Object get(int index);

    IArguments drop(int count);

    default Object[] getAll() {
        var result = new Object[count()];
        for (var i = 0; i < result.length; i++) {
            result[i] = get(i);
        }
        return result;
    }

    default String getString(int index) throws LuaException {
        var value = get(index);
        if (!(value instanceof String string)) {
            throw new LuaException("bad argument #" + (index + 1) + " (string expected, got " + typeName(value) + ")");
        }
        return string;
    }

    private static String typeName(@Nullable Object value) {
        if (value == null) {
            return "nil";
        }
        if (value instanceof String) {
            return "string";
        }
        if (value instanceof Boolean) {
            return "boolean";
        }
        if (value instanceof Number) {
            return "number";
        }
        if (value instanceof Map) {
            return "table";
        }
        return "userdata";
    }
}
