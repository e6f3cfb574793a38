// Stand-in for CC:Tweaked's dan200.computercraft.impl.ApiFactories.
package dan200.computercraft.impl;

import dan200.computercraft.api.lua.ILuaAPIFactory;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public final class ApiFactories {
    private static final Collection<ILuaAPIFactory> FACTORIES = new LinkedHashSet<>();

    private ApiFactories() {
    }

    public static synchronized void register(ILuaAPIFactory factory) {
        Objects.requireNonNull(factory, "provider cannot be null");
        FACTORIES.add(factory);
    }

    public static synchronized Collection<ILuaAPIFactory> getAll() {
        return List.copyOf(FACTORIES);
    }
}
