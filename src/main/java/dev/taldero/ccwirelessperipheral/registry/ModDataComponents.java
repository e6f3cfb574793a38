/*
 * Registers the linker_state data component type for LinkerState values. It is saved with
 * LinkerState.CODEC and synced over the network with LinkerState.STREAM_CODEC, and register must
 * be called with the mod event bus so the type is created.
 */
package dev.taldero.ccwirelessperipheral.registry;

import dev.taldero.ccwirelessperipheral.component.LinkerState;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
        DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "cc_wireless_peripheral_sable");

    /**
     * Held as a Supplier because the component type exists only after the deferred registration
     * has fired.
     */
    public static final Supplier<DataComponentType<LinkerState>> LINKER_STATE =
        COMPONENTS.register(
            "linker_state",
            () -> DataComponentType.<LinkerState>builder()
                .persistent(LinkerState.CODEC)
                .networkSynchronized(LinkerState.STREAM_CODEC)
                .build()
        );

    private ModDataComponents() {
    }

    public static void register(IEventBus bus) {
        COMPONENTS.register(bus);
    }
}
