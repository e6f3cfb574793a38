// Stand-in for CC:Tweaked's dan200.computercraft.api.lua.ObjectArguments.
package dan200.computercraft.api.lua;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public final class ObjectArguments implements IArguments {
    private static final IArguments EMPTY = new ObjectArguments();

    private final List<Object> args;

    public ObjectArguments(@Nullable Object... args) {
        this.args = args == null ? List.of() : Arrays.asList(args);
    }

    public ObjectArguments(List<Object> args) {
        this.args = Objects.requireNonNull(args);
    }

    @Override
    public int count() {
        return args.size();
    }

    @Override
    public @Nullable Object get(int index) {
        return index < 0 || index >= args.size() ? null : args.get(index);
    }

    @Override
    public IArguments drop(int count) {
        if (count < 0) {
            throw new IllegalStateException("count cannot be negative");
        }
        if (count == 0) {
            return this;
        }
        if (count >= args.size()) {
            return EMPTY;
        }
        return new ObjectArguments(args.subList(count, args.size()));
    }

    @Override
    public Object[] getAll() {
        return args.toArray();
    }
}
