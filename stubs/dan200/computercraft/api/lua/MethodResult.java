// Stand-in for CC:Tweaked's dan200.computercraft.api.lua.MethodResult.
package dan200.computercraft.api.lua;

import org.jspecify.annotations.Nullable;

public final class MethodResult {
    private static final MethodResult EMPTY = new MethodResult(null);

    private final @Nullable Object[] result;

    private MethodResult(@Nullable Object[] result) {
        this.result = result;
    }

    public static MethodResult of() {
        return EMPTY;
    }

    public static MethodResult of(@Nullable Object value) {
        return new MethodResult(new Object[]{value});
    }

    public static MethodResult of(@Nullable Object... values) {
        return values == null || values.length == 0 ? EMPTY : new MethodResult(values);
    }

    public @Nullable Object[] getResult() {
        return result;
    }

    public MethodResult adjustError(int adjust) {
        if (adjust < 0) {
            throw new IllegalArgumentException("cannot adjust by a negative amount");
        }
        return this;
    }
}
