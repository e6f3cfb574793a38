/*
 * Registers one creative tab in the cc_wireless_peripheral_sable namespace, whose icon and only
 * entry is the wireless peripheral linker item. register must be called with the mod event bus for
 * the deferred entry to be created.
 */
package dev.taldero.ccwirelessperipheral.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "cc_wireless_peripheral_sable");

    /**
     * The builder runs when the registry fires, and the icon and contents lambdas look up the
     * linker item only when they are called.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register(
        "main",
        () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.cc_wireless_peripheral_sable"))
            .icon(() -> ModItems.WIRELESS_PERIPHERAL_LINKER.get().getDefaultInstance())
            .displayItems((parameters, output) -> output.accept(ModItems.WIRELESS_PERIPHERAL_LINKER.get()))
            .build()
    );

    private ModCreativeTabs() {
    }

    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
