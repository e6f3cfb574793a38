/*
 * Declares the mod's single item, the wireless peripheral linker, which stacks to one, in a
 * DeferredRegister for the item registry.
 */
package dev.taldero.ccwirelessperipheral.registry;

import dev.taldero.ccwirelessperipheral.item.WirelessPeripheralLinkerItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(Registries.ITEM, "cc_wireless_peripheral_sable");

    public static final DeferredHolder<Item, WirelessPeripheralLinkerItem> WIRELESS_PERIPHERAL_LINKER = ITEMS.register(
        "wireless_peripheral_linker",
        () -> new WirelessPeripheralLinkerItem(new Item.Properties().stacksTo(1))
    );

    private ModItems() {
    }

    /**
     * Must run before the item RegisterEvent is posted on this bus, or WIRELESS_PERIPHERAL_LINKER
     * never resolves.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
