/*
 * Helpers for charging and refunding a link's item cost. resolveItem maps a configured id to an
 * item. findPayment finds the first stack of that item, consumeOne takes one from that live stack,
 * and giveOrDrop returns items, dropping whatever the inventory cannot hold.
 */
package dev.taldero.ccwirelessperipheral.item;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Takes link cost items from a player's inventory and gives refunds back.
 */
final class LinkCostInventory {
    private LinkCostInventory() {
    }

    static Optional<Item> resolveItem(ResourceLocation itemId) {
        // An id that names air gives empty, the same as an unknown id.
        return BuiltInRegistries.ITEM.getOptional(itemId).filter(item -> item != Items.AIR);
    }

    static Optional<ItemStack> findPayment(ServerPlayer player, Item item) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            // Slots are scanned in container order and the live stored stack is returned.
            // Shrinking it in consumeOne therefore changes the inventory directly.
            if (!stack.isEmpty() && stack.is(item)) {
                return Optional.of(stack);
            }
        }
        return Optional.empty();
    }

    static void consumeOne(ServerPlayer player, ItemStack payment) {
        payment.shrink(1);
        player.getInventory().setChanged();
    }

    static void giveOrDrop(ServerPlayer player, Item item, int count, Vec3 dropPosition) {
        int remaining = count;
        while (remaining > 0) {
            // Items are handed out in full stacks. For example, 130 of an item that stacks to 64
            // gives batches of 64, 64 and 2. A count of zero or less hands out nothing.
            int batch = Math.min(remaining, item.getDefaultMaxStackSize());
            remaining -= batch;
            ItemStack stack = new ItemStack(item, batch);
            player.getInventory().add(stack);
            // Inventory.add shrinks the stack by what fit, so only the leftover is spawned at
            // dropPosition.
            if (!stack.isEmpty()) {
                player.level().addFreshEntity(new ItemEntity(player.level(), dropPosition.x, dropPosition.y, dropPosition.z, stack));
            }
        }
        player.containerMenu.broadcastChanges();
    }
}
