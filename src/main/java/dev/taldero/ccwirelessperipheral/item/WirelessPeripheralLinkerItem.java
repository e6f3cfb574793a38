/*
 * Item that stores a link to a computer, held in PeripheralLinkerData on the stack. Sneak-using it
 * in the air clears that link on the server. Using it on a block is handed to
 * LinkerInteractionHandler. While it sits in the main or off hand, the server re-syncs it through
 * LinkerInventorySynchronizer about once a second. Its tooltip shows the linked computer and its
 * link count.
 */
package dev.taldero.ccwirelessperipheral.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class WirelessPeripheralLinkerItem extends Item {
    /**
     * Period of the held-item resync, in game ticks.
     */
    private static final int SELF_HEAL_INTERVAL_TICKS = 20;

    public WirelessPeripheralLinkerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success here and leaves the stack's data alone. The clearing
        // itself happens in the server branch below.
        if (level.isClientSide && player.isShiftKeyDown()) {
            return InteractionResultHolder.success(stack);
        }
        if (!level.isClientSide && player.isShiftKeyDown()) {
            boolean changed = PeripheralLinkerData.clearComputer(stack);
            if (player instanceof ServerPlayer serverPlayer) {
                // Passes along whether the clear actually removed anything.
                LinkerInventorySynchronizer.markInventoryChanged(serverPlayer, changed);
            }
            player.displayClientMessage(
                    Component.translatable("message.cc_wireless_peripheral_sable.linker_disconnected")
                            .withStyle(ChatFormatting.YELLOW),
                    true);
            return InteractionResultHolder.consume(stack);
        }

        // Non-sneaking use in the air does nothing and passes, so other handlers can still act.
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return LinkerInteractionHandler.useOn(context);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (level.isClientSide) {
            return;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Only a player holding this exact stack, either selected or in the off hand, is handled.
        // Adding slotId staggers stacks across ticks: slot 0 runs at game time 40, 60 and so on,
        // while slot 3 runs at 37, 57 and so on.
        if (!(entity instanceof ServerPlayer player)
                || (!isSelected && player.getOffhandItem() != stack)
                || (level.getGameTime() + slotId) % SELF_HEAL_INTERVAL_TICKS != 0L) {
            return;
        }

        int computerId = PeripheralLinkerData.selectedComputerId(stack);
        // A negative id means no computer is selected, so there is nothing to sync.
        if (computerId < 0) {
            return;
        }

        boolean changed = LinkerInventorySynchronizer.syncStack(
                stack,
                serverLevel.getServer(),
                computerId);
        // The changed result lets the synchronizer decide whether the player's inventory needs
        // marking.
        LinkerInventorySynchronizer.markInventoryChanged(player, changed);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        int computerId = PeripheralLinkerData.selectedComputerId(stack);
        // Uses the same negative-means-unlinked rule as inventoryTick.
        if (computerId >= 0) {
            tooltip.add(Component.translatable(
                            "tooltip.cc_wireless_peripheral_sable.computer_id", computerId)
                    .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable(
                            "tooltip.cc_wireless_peripheral_sable.links",
                            PeripheralLinkerData.totalLinkCount(stack))
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.translatable("tooltip.cc_wireless_peripheral_sable.no_computer")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

}
