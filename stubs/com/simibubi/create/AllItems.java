// Stand-in for Create's com.simibubi.create.AllItems: the transmitter, the mod's default link cost.
package com.simibubi.create;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class AllItems {
    public static final Item TRANSMITTER = Registry.register(
            BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("create", "transmitter"), new Item(new Item.Properties()));

    private AllItems() {
    }

    public static void register() {
    }
}
