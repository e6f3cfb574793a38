/*
 * Keeps linker item stacks in online players' inventories in step with the saved link state of one
 * computer id. Each stack is checked against the computer's source presence. A source that is
 * definitely gone, or has no saved links or no source endpoint, clears the stack's selection. An
 * uncertain source leaves the stack as it is. A present source rewrites the selection from the
 * saved endpoint and links. The inventory passes scan every slot and merge the per-stack change
 * flags. Only then do they mark the inventory changed and push the menu update, and the
 * all-players methods run that pass for each online player.
 */
package dev.taldero.ccwirelessperipheral.item;

import dev.taldero.ccwirelessperipheral.link.ComputerEndpoint;
import dev.taldero.ccwirelessperipheral.link.ComputerLinks;
import dev.taldero.ccwirelessperipheral.link.WirelessPeripheralManager;
import dev.taldero.ccwirelessperipheral.source.SourcePresence;
import dev.taldero.ccwirelessperipheral.world.WirelessPeripheralSavedData;

import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class LinkerInventorySynchronizer {
    private LinkerInventorySynchronizer() {
    }

    /**
     * The return value is the change flag from the clear or select call. A stack with no selection
     * returns false without any presence lookup.
     */
    static boolean syncStack(ItemStack stack, MinecraftServer server, int computerId) {
        if (PeripheralLinkerData.selectedComputer(stack).isEmpty()) {
            return false;
        }
        SourcePresence presence = WirelessPeripheralManager.sourcePresence(server, computerId);
        if (presence.definitelyGone()) {
            return PeripheralLinkerData.clearComputer(stack);
        }
        // Presence that is neither definitely gone nor present keeps the current selection rather
        // than clearing it.
        if (!presence.present()) {
            return false;
        }

        ComputerLinks computerLinks = WirelessPeripheralSavedData.get(server).get(computerId);
        if (computerLinks == null) {
            return PeripheralLinkerData.clearComputer(stack);
        }

        Optional<ComputerEndpoint> source = computerLinks.source();
        if (source.isEmpty()) {
            return PeripheralLinkerData.clearComputer(stack);
        }

        ComputerEndpoint endpoint = source.get();
        // The reference is rebuilt from the saved endpoint's dimension and position, together with
        // the computer's current links.
        return PeripheralLinkerData.selectComputer(stack, new PeripheralLinkerData.SourceReference(computerId, endpoint.dimension(), endpoint.pos()), computerLinks.links());
    }

    public static boolean clearSelectedComputerFromStack(ItemStack stack, int computerId) {
        if (!(stack.getItem() instanceof WirelessPeripheralLinkerItem)) {
            return false;
        }
        // Linkers that point at a different computer keep their selection.
        if (PeripheralLinkerData.selectedComputerId(stack) != computerId) {
            return false;
        }
        return PeripheralLinkerData.clearComputer(stack);
    }

    public static boolean clearSelectedComputerFromInventory(ServerPlayer player, int computerId) {
        boolean changed = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            // The flags are joined with |= rather than ||, so every slot is still visited after
            // the first change.
            changed |= clearSelectedComputerFromStack(player.getInventory().getItem(slot), computerId);
        }
        markInventoryChanged(player, changed);
        return changed;
    }

    public static boolean syncSelectedComputerFromInventory(ServerPlayer player, int computerId, MinecraftServer server) {
        boolean changed = false;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            // syncStack does not check the item type itself, so non-linker stacks are filtered out
            // here first.
            if (stack.getItem() instanceof WirelessPeripheralLinkerItem
                    && PeripheralLinkerData.selectedComputerId(stack) == computerId) {
                changed |= syncStack(stack, server, computerId);
            }
        }
        markInventoryChanged(player, changed);
        return changed;
    }

    static void syncAllOnlinePlayers(MinecraftServer server, int computerId) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncSelectedComputerFromInventory(player, computerId, server);
        }
    }

    static void clearAllOnlinePlayers(MinecraftServer server, int computerId) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            clearSelectedComputerFromInventory(player, computerId);
        }
    }

    /**
     * Nothing is marked or broadcast when no stack changed. Otherwise the menu broadcast sends the
     * altered slots to the player's client.
     */
    static void markInventoryChanged(ServerPlayer player, boolean changed) {
        if (!changed) {
            return;
        }
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

}
