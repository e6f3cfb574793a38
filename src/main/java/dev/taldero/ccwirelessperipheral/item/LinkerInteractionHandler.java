/*
 * Handles a linker item used on a block, doing all of its work on the server. Clicking a computer
 * selects it into the item, or, while sneaking, decommissions it if it is the computer already
 * selected and refunds its recoverable items. Clicking any other block links the selected computer
 * to that block face, or removes that link while sneaking. Each path first requires writable
 * storage, and non-computer targets also need a selected computer whose presence allows
 * operations. Creating a link may charge one configured item, taken only once the manager reports
 * CREATED; refunds are dropped at the clicked face or above the computer.
 */
package dev.taldero.ccwirelessperipheral.item;

import dan200.computercraft.api.peripheral.IPeripheral;

import dev.taldero.ccwirelessperipheral.compat.ComputerIdentityResolver;
import dev.taldero.ccwirelessperipheral.compat.PeripheralResolver;
import dev.taldero.ccwirelessperipheral.config.ServerConfig;
import dev.taldero.ccwirelessperipheral.link.LinkedPeripheral;
import dev.taldero.ccwirelessperipheral.link.WirelessPeripheralManager;
import dev.taldero.ccwirelessperipheral.source.SourcePresence;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only helper; every entry goes through useOn.
 */
final class LinkerInteractionHandler {
    private LinkerInteractionHandler() {
    }

    /**
     * On the client this returns SUCCESS without acting, since every state change happens in the
     * server branch. A context with no player, or with a level or player that is not the server
     * type, gets PASS, so nothing is consumed.
     */
    static InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel) || !(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }
        // Checked before the computer test, so while storage is read-only even selecting a
        // computer is refused.
        if (!WirelessPeripheralManager.storageWritable(serverLevel.getServer())) {
            player.displayClientMessage(error("message.cc_wireless_peripheral_sable.storage_read_only"), true);
            return InteractionResult.CONSUME;
        }

        ItemStack linker = context.getItemInHand();
        // An immutable copy, because this position can be stored in the linker's SourceReference
        // and handed to the manager.
        BlockPos clickedPos = context.getClickedPos().immutable();
        BlockEntity clickedBlockEntity = serverLevel.getBlockEntity(clickedPos);
        // Computers are tested first, so a computer block is always selected or decommissioned
        // here and is never offered as a link target.
        if (ComputerIdentityResolver.isComputer(clickedBlockEntity)) {
            return useOnComputer(player, linker, serverLevel, clickedPos, clickedBlockEntity);
        }

        // A stack without linker state yields null here and gets the action-bar error.
        PeripheralLinkerData.SourceReference source = PeripheralLinkerData.selectedComputer(linker).orElse(null);
        if (source == null) {
            player.displayClientMessage(error("message.cc_wireless_peripheral_sable.no_computer_selected"), true);
            return InteractionResult.CONSUME;
        }
        // Presence is looked up by computer id alone; the stored dimension and position of the
        // source are not consulted.
        SourcePresence presence = WirelessPeripheralManager.sourcePresence(serverLevel.getServer(), source.computerId());
        if (!presence.operationAllowed()) {
            handleUnavailableSource(player, linker, presence);
            return InteractionResult.CONSUME;
        }

        // The clicked face is passed to both removal and creation, so a link is only removed by
        // clicking the same face it was created on.
        Direction side = context.getClickedFace();
        return player.isShiftKeyDown()
                ? removeLink(player, serverLevel, source.computerId(), clickedPos, side)
                : createLink(player, serverLevel, source.computerId(), clickedPos, side);
    }

    /**
     * Sneaking looks up an existing identity for decommissioning, while a normal click goes
     * through lookupOrCreate. Any result other than found ends with an error: COMPATIBILITY_ERROR
     * has its own message, and every other status shows selected_computer_missing.
     */
    private static InteractionResult useOnComputer(
            ServerPlayer player,
            ItemStack linker,
            ServerLevel level,
            BlockPos computerPos,
            BlockEntity computer
    ) {
        ComputerIdentityResolver.LookupResult identity = player.isShiftKeyDown()
                ? ComputerIdentityResolver.lookup(computer)
                : ComputerIdentityResolver.lookupOrCreate(computer);
        if (!identity.found()) {
            String messageKey = identity.status() == ComputerIdentityResolver.LookupStatus.COMPATIBILITY_ERROR
                    ? "message.cc_wireless_peripheral_sable.computer_compatibility_error"
                    : "message.cc_wireless_peripheral_sable.selected_computer_missing";
            player.displayClientMessage(error(messageKey), true);
            return InteractionResult.CONSUME;
        }

        int computerId = identity.computerId();
        return player.isShiftKeyDown()
                ? decommissionSelectedComputer(player, linker, level, computerPos, computerId)
                : selectComputer(player, linker, level, computerPos, computerId);
    }

    /**
     * When the source is definitely gone, the selection is removed from this stack, and the
     * inventory is marked only if state was actually removed. Otherwise the selection is kept and
     * the presence's name() is shown in red, so the same linker can be used again once the source
     * returns.
     */
    private static void handleUnavailableSource(ServerPlayer player, ItemStack linker, SourcePresence presence) {
        if (presence.definitelyGone()) {
            boolean changed = PeripheralLinkerData.clearComputer(linker);
            LinkerInventorySynchronizer.markInventoryChanged(player, changed);
            player.displayClientMessage(warning("message.cc_wireless_peripheral_sable.linker_disconnected"), true);
            return;
        }
        player.displayClientMessage(
                Component.translatable("message.cc_wireless_peripheral_sable.source_unavailable", presence.name())
                        .withStyle(ChatFormatting.RED),
                true
        );
    }

    /**
     * The manager returns the computer's current links, and they are snapshotted into the stack.
     * If the new state equals the stored one, changed is false and the inventory is not marked,
     * but the confirmation message is always shown.
     */
    private static InteractionResult selectComputer(
            ServerPlayer player,
            ItemStack linker,
            ServerLevel level,
            BlockPos computerPos,
            int computerId
    ) {
        List<LinkedPeripheral> links = WirelessPeripheralManager.selectComputer(level, computerId, computerPos);
        boolean changed = PeripheralLinkerData.selectComputer(
                linker,
                new PeripheralLinkerData.SourceReference(computerId, level.dimension(), computerPos),
                links
        );
        LinkerInventorySynchronizer.markInventoryChanged(player, changed);
        player.displayClientMessage(
                Component.translatable("message.cc_wireless_peripheral_sable.computer_selected", computerId, computerPos.toShortString())
                        .withStyle(ChatFormatting.AQUA),
                true
        );
        return InteractionResult.CONSUME;
    }

    /**
     * Decommissioning needs two things: the linker must already have a selection, since
     * selectedComputerId gives -1 when it has none, and that selection must match the clicked
     * computer. Otherwise it refuses before anything is removed.
     */
    private static InteractionResult decommissionSelectedComputer(
            ServerPlayer player,
            ItemStack linker,
            ServerLevel level,
            BlockPos computerPos,
            int clickedComputerId
    ) {
        int selectedComputerId = PeripheralLinkerData.selectedComputerId(linker);
        if (selectedComputerId < 0) {
            player.displayClientMessage(error("message.cc_wireless_peripheral_sable.no_computer_selected"), true);
            return InteractionResult.CONSUME;
        }
        if (selectedComputerId != clickedComputerId) {
            player.displayClientMessage(
                    error("message.cc_wireless_peripheral_sable.reset_requires_selected_computer"),
                    true
            );
            return InteractionResult.CONSUME;
        }

        Optional<WirelessPeripheralManager.DecommissionResult> result = WirelessPeripheralManager.decommissionComputer(
                level.getServer(),
                clickedComputerId
        );
        if (result.isEmpty()) {
            // An empty result still clears this id from every online player's linker, so stale
            // selections of a computer the manager no longer knows are dropped.
            LinkerInventorySynchronizer.clearAllOnlinePlayers(level.getServer(), clickedComputerId);
            player.displayClientMessage(
                    error("message.cc_wireless_peripheral_sable.selected_computer_missing"),
                    true
            );
            return InteractionResult.CONSUME;
        }

        WirelessPeripheralManager.DecommissionResult decommissioned = result.get();
        LinkerInventorySynchronizer.clearAllOnlinePlayers(level.getServer(), clickedComputerId);
        // Recoverable items go to the player, and what does not fit drops just above the computer.
        // The chat message then reports the removed link count and how many items were actually
        // returned.
        RefundSummary refund = refundItems(player, decommissioned.recoverableItems(), computerDropPosition(computerPos));
        player.displayClientMessage(
                Component.translatable(
                        "message.cc_wireless_peripheral_sable.computer_decommissioned",
                        decommissioned.removedLinkCount(),
                        refund.returnedCount()
                ).withStyle(ChatFormatting.YELLOW),
                false
        );
        showMissingRefundWarning(player, refund.missingCount());
        return InteractionResult.CONSUME;
    }

    /**
     * Inventories are synced right after removal and before any refund step, so every online
     * linker shows the removed link even if the refund path returns early. A link with no recorded
     * cost item refunds nothing. A recorded id that no longer resolves to an item produces a
     * missing-refund warning for one item.
     */
    private static InteractionResult removeLink(ServerPlayer player, ServerLevel level, int computerId, BlockPos targetPos, Direction side) {
        Optional<LinkedPeripheral> removed = WirelessPeripheralManager.removeLink(level, computerId, targetPos, side);
        if (removed.isEmpty()) {
            player.displayClientMessage(error("message.cc_wireless_peripheral_sable.no_matching_link"), true);
            return InteractionResult.CONSUME;
        }
        LinkerInventorySynchronizer.syncAllOnlinePlayers(level.getServer(), computerId);
        LinkedPeripheral link = removed.get();

        Optional<ResourceLocation> refundItemId = link.linkCostItemId();
        if (refundItemId.isEmpty()) {
            showUnlinkedMessage(player, link);
            return InteractionResult.CONSUME;
        }

        Optional<Item> refundItem = LinkCostInventory.resolveItem(refundItemId.get());
        if (refundItem.isEmpty()) {
            showUnlinkedMessage(player, link);
            showMissingRefundWarning(player, 1);
            return InteractionResult.CONSUME;
        }

        Item item = refundItem.get();
        // Exactly one item is refunded, and any overflow drops just outside the clicked face.
        LinkCostInventory.giveOrDrop(player, item, 1, faceDropPosition(targetPos, side));
        player.displayClientMessage(
                Component.translatable(
                        "message.cc_wireless_peripheral_sable.unlinked_recovered",
                        clickableName(link.name()),
                        item.getDescription()
                ).withStyle(ChatFormatting.YELLOW),
                false
        );
        return InteractionResult.CONSUME;
    }

    private static void showUnlinkedMessage(ServerPlayer player, LinkedPeripheral link) {
        player.displayClientMessage(
                Component.translatable("message.cc_wireless_peripheral_sable.unlinked_named", clickableName(link.name()))
                        .withStyle(ChatFormatting.YELLOW),
                false
        );
    }

    /**
     * Pre-checks run in order: existing link, per-computer limit, live peripheral, then payment.
     * Only after all of them does the manager create the link, and it can still reject it through
     * its status. The payment stack is located here but not consumed.
     */
    private static InteractionResult createLink(ServerPlayer player, ServerLevel level, int computerId, BlockPos targetPos, Direction side) {
        Optional<LinkedPeripheral> existing = WirelessPeripheralManager.findLink(
                level.getServer(),
                computerId,
                level.dimension(),
                targetPos,
                side
        );
        if (existing.isPresent()) {
            player.displayClientMessage(
                    Component.translatable("message.cc_wireless_peripheral_sable.already_linked", clickableName(existing.get().name()))
                            .withStyle(ChatFormatting.YELLOW),
                    false
            );
            return InteractionResult.CONSUME;
        }

        int maxLinks = ServerConfig.maxLinksPerComputer();
        // A limit of zero or less means unlimited. With maxLinks 8 and 8 links already present, 8
        // >= 8, so the request is refused.
        if (maxLinks > 0 && WirelessPeripheralManager.linkCount(level.getServer(), computerId) >= maxLinks) {
            player.displayClientMessage(
                    Component.translatable("message.cc_wireless_peripheral_sable.link_limit_reached", maxLinks)
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return InteractionResult.CONSUME;
        }

        BlockState targetState = level.getBlockState(targetPos);
        // The peripheral is resolved live for the clicked side; a null result means the block
        // exposes nothing there.
        IPeripheral peripheral = PeripheralResolver.resolveLive(level, targetPos, targetState, side);
        if (peripheral == null) {
            player.displayClientMessage(
                    Component.translatable("message.cc_wireless_peripheral_sable.target_not_peripheral", targetPos.toShortString())
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return InteractionResult.CONSUME;
        }

        Payment payment = preparePayment(player);
        // A denied payment has already shown its own message.
        if (!payment.allowed()) {
            return InteractionResult.CONSUME;
        }

        WirelessPeripheralManager.CreateLinkResult result = WirelessPeripheralManager.createLink(
                level,
                computerId,
                targetPos,
                side,
                peripheral,
                payment.itemId()
        );
        return handleCreateResult(player, level, computerId, targetPos, payment.stack(), result);
    }

    /**
     * Cost is skipped when the config disables it or the player has instabuild, which is creative
     * mode. If the configured id resolves to no item, the raw id is shown and payment is denied. A
     * found stack is only remembered here, and consumeOne takes it later.
     */
    private static Payment preparePayment(ServerPlayer player) {
        if (!ServerConfig.consumeItemPerLink() || player.getAbilities().instabuild) {
            return Payment.free();
        }

        ResourceLocation configuredItemId = ServerConfig.linkCostItemId();
        Optional<Item> configuredItem = LinkCostInventory.resolveItem(configuredItemId);
        if (configuredItem.isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("message.cc_wireless_peripheral_sable.link_cost_item_missing", configuredItemId.toString())
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return Payment.denied();
        }

        Item item = configuredItem.get();
        ItemStack payment = LinkCostInventory.findPayment(player, item).orElse(ItemStack.EMPTY);
        if (payment.isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("message.cc_wireless_peripheral_sable.link_cost_item_required", item.getDescription())
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return Payment.denied();
        }
        return Payment.paid(payment, configuredItemId);
    }

    private static InteractionResult handleCreateResult(
            ServerPlayer player,
            ServerLevel level,
            int computerId,
            BlockPos targetPos,
            ItemStack payment,
            WirelessPeripheralManager.CreateLinkResult result
    ) {
        // Every status except CREATED leaves the payment stack untouched. COMPUTER_MISSING clears
        // the selection from this player's inventory only, not from all online players.
        // ALREADY_LINKED and CREATED expect the result to carry a link, and orElseThrow fails
        // otherwise. Any unlisted status shows nothing, but the click is still consumed.
        switch (result.status()) {
            case COMPUTER_MISSING -> {
                LinkerInventorySynchronizer.clearSelectedComputerFromInventory(player, computerId);
                player.displayClientMessage(
                        error("message.cc_wireless_peripheral_sable.selected_computer_missing"),
                        true
                );
            }
            case ALREADY_LINKED -> {
                LinkedPeripheral link = result.link().orElseThrow();
                player.displayClientMessage(
                        Component.translatable("message.cc_wireless_peripheral_sable.already_linked", clickableName(link.name()))
                                .withStyle(ChatFormatting.YELLOW),
                        false
                );
            }
            case LIMIT_REACHED -> player.displayClientMessage(
                    Component.translatable("message.cc_wireless_peripheral_sable.link_limit_reached", result.limit())
                            .withStyle(ChatFormatting.RED),
                    true
            );
            case NAME_ALLOCATION_FAILED -> player.displayClientMessage(
                    error("message.cc_wireless_peripheral_sable.name_allocation_failed"),
                    true
            );
            case STORAGE_READ_ONLY -> player.displayClientMessage(
                    error("message.cc_wireless_peripheral_sable.storage_read_only"),
                    true
            );
            case CREATED -> {
                LinkedPeripheral link = result.link().orElseThrow();
                // An empty stack means the link was free, so nothing is taken.
                if (!payment.isEmpty()) {
                    LinkCostInventory.consumeOne(player, payment);
                }
                LinkerInventorySynchronizer.syncAllOnlinePlayers(level.getServer(), computerId);
                player.displayClientMessage(
                        Component.translatable(
                                "message.cc_wireless_peripheral_sable.linked",
                                targetPos.toShortString(),
                                clickableName(link.name())
                        ).withStyle(ChatFormatting.GREEN),
                        false
                );
            }
            default -> {
            }
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Each item id is resolved in turn. Counts for ids with no item are added to missing, and the
     * rest go to the player or drop at overflowPosition. Example: {a: 3, b: 2} where b does not
     * resolve returns (3, 2); an empty map returns (0, 0).
     */
    private static RefundSummary refundItems(ServerPlayer player, Map<ResourceLocation, Integer> itemCounts, Vec3 overflowPosition) {
        int returned = 0;
        int missing = 0;
        for (var entry : itemCounts.entrySet()) {
            int count = entry.getValue();
            Optional<Item> item = LinkCostInventory.resolveItem(entry.getKey());
            if (item.isEmpty()) {
                missing += count;
                continue;
            }
            LinkCostInventory.giveOrDrop(player, item.get(), count, overflowPosition);
            returned += count;
        }
        return new RefundSummary(returned, missing);
    }

    /**
     * Zero or negative counts show nothing, so callers can pass the missing count unconditionally.
     */
    private static void showMissingRefundWarning(ServerPlayer player, int missingCount) {
        if (missingCount <= 0) {
            return;
        }
        player.displayClientMessage(
                Component.translatable("message.cc_wireless_peripheral_sable.refund_item_missing", missingCount)
                        .withStyle(ChatFormatting.RED),
                false
        );
    }

    /**
     * Block centre pushed 0.7 along the face normal, just outside the clicked face. Example: pos
     * (10, 64, 10) with UP gives centre (10.5, 64.5, 10.5), plus (0, 0.7, 0), which is (10.5,
     * 65.2, 10.5).
     */
    private static Vec3 faceDropPosition(BlockPos pos, Direction side) {
        return Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(side.getNormal()).scale(0.7D));
    }

    /**
     * Example: (10, 64, 10) gives (10.5, 65.25, 10.5), just above the computer block.
     */
    private static Vec3 computerDropPosition(BlockPos pos) {
        return Vec3.atCenterOf(pos).add(0.0D, 0.75D, 0.0D);
    }

    /**
     * Aqua underlined text. Clicking copies the name to the clipboard, hovering shows the
     * copy_name hint, and shift-clicking inserts the name into the chat input.
     */
    private static Component clickableName(String name) {
        return Component.literal(name)
                .withStyle(ChatFormatting.AQUA)
                .withStyle(ChatFormatting.UNDERLINE)
                .withStyle(style -> style
                        .withClickEvent(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, name))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("message.cc_wireless_peripheral_sable.copy_name")
                        ))
                        .withInsertion(name));
    }

    private static Component error(String translationKey) {
        return Component.translatable(translationKey).withStyle(ChatFormatting.RED);
    }

    private static Component warning(String translationKey) {
        return Component.translatable(translationKey).withStyle(ChatFormatting.YELLOW);
    }

    /**
     * Item totals from refundItems: returned counts given or dropped, missing counts whose id no
     * longer resolves.
     */
    private record RefundSummary(int returnedCount, int missingCount) {
    }

    /**
     * allowed false means creation must stop. The compact constructor replaces a null stack with
     * EMPTY and a null itemId with Optional.empty(), so callers use stack().isEmpty() and itemId()
     * without null checks.
     */
    private record Payment(boolean allowed, ItemStack stack, Optional<ResourceLocation> itemId) {
        private Payment {
            stack = stack == null ? ItemStack.EMPTY : stack;
            itemId = itemId == null ? Optional.empty() : itemId;
        }

        static Payment free() {
            return new Payment(true, ItemStack.EMPTY, Optional.empty());
        }

        static Payment paid(ItemStack stack, ResourceLocation itemId) {
            return new Payment(true, stack, Optional.of(itemId));
        }

        static Payment denied() {
            return new Payment(false, ItemStack.EMPTY, Optional.empty());
        }
    }
}
