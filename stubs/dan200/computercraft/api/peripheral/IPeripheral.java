// Stand-in for CC:Tweaked's dan200.computercraft.api.peripheral.IPeripheral.
package dan200.computercraft.api.peripheral;

import java.util.Set;

import org.jspecify.annotations.Nullable;

public interface IPeripheral {
    String getType();

    default Set<String> getAdditionalTypes() {
        return Set.of();
    }

    default void attach(IComputerAccess computer) {
    }

    default void detach(IComputerAccess computer) {
    }

    default @Nullable Object getTarget() {
        return null;
    }

    boolean equals(@Nullable IPeripheral other);
}
