/*
 * Drives the peripheral linker item through the real server. It covers selecting a computer,
 * linking block faces at one transmitter each, unlinking with refunds, resetting a computer,
 * clearing the linker, the tooltip, held linkers catching up on link changes, and the server
 * config. Outcomes are read as message key suffixes from GameTestBase, and transmitter counts show
 * what each action cost or returned.
 */
package dev.taldero.ccwirelessperipheral.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllItems;

import dan200.computercraft.shared.ModRegistry;

import dev.taldero.ccwirelessperipheral.example.Example;
import dev.taldero.ccwirelessperipheral.example.GameTestBase;
import dev.taldero.ccwirelessperipheral.link.WirelessPeripheralManager;
import dev.taldero.ccwirelessperipheral.registry.ModItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

class LinkerTest extends GameTestBase {
    /**
     * Stone is not a peripheral, so linking it must fail.
     */
    private static final BlockPos STONE = new BlockPos(3, 64, 3);

    @Test
    void selectsAComputerAndGivesItAnId() {
        assertEquals("no_computer_selected", use(CHEST, Direction.UP, false));
        assertEquals("computer_selected", use(COMPUTER, Direction.NORTH, false));
        // Message 0 is the earlier "no_computer_selected". The first computer placed gets id 0 and
        // sits at 0, 64, 0.
        assertEquals("Selected computer #0 at 0, 64, 0", player.getMessages().get(1).getString());
        assertEquals(0, PeripheralLinkerData.selectedComputerId(player.getMainHandItem()));
    }

    @Test
    void linksAFaceForOneTransmitterWithItsErrorPaths() {
        level.setBlockAndUpdate(STONE, Blocks.STONE.defaultBlockState());
        use(COMPUTER, Direction.UP, false);
        assertEquals("target_not_peripheral", use(STONE, Direction.UP, false));
        // The first link is named chest_0 and uses one of the two transmitters.
        assertEquals("linked", use(CHEST, Direction.UP, false));
        assertTrue(player.getMessages().get(2).getString().endsWith("as minecraft:chest_0"));
        assertEquals(1, transmitters());
        // The same face again is refused, but the chest's east face counts as a separate link and
        // uses the last transmitter.
        assertEquals("already_linked", use(CHEST, Direction.UP, false));
        assertEquals("linked", use(CHEST, Direction.EAST, false));
        // With no transmitter left, linking fails until creative mode lets it through for free,
        // leaving 0.
        assertEquals("link_cost_item_required", use(CHEST_2, Direction.UP, false));
        player.getAbilities().instabuild = true;
        assertEquals("linked", use(CHEST_2, Direction.UP, false));
        assertEquals(0, transmitters());

        level.setBlockAndUpdate(COMPUTER, Blocks.AIR.defaultBlockState());
        // With the computer gone, the next use reports the disconnect and resets the selection to
        // -1.
        assertEquals("linker_disconnected", use(CHEST, Direction.DOWN, false));
        assertEquals(-1, PeripheralLinkerData.selectedComputerId(player.getMainHandItem()));
    }

    @Test
    void unlinkRefundsWhatTheLinkCost() {
        use(COMPUTER, Direction.UP, false);
        use(CHEST, Direction.UP, false);
        player.getAbilities().instabuild = true;
        // CHEST_2 is linked in creative mode, so that link costs nothing.
        use(CHEST_2, Direction.UP, false);
        player.getAbilities().instabuild = false;
        assertEquals("unlinked_recovered", use(CHEST, Direction.UP, true));
        // Unlinking the paid link returns its transmitter (1 to 2). Unlinking the free link only
        // reports the name, and the count stays at 2.
        assertEquals(2, transmitters());
        assertEquals("unlinked_named", use(CHEST_2, Direction.UP, true));
        assertEquals(2, transmitters());
        assertEquals("no_matching_link", use(CHEST_2, Direction.UP, true));
    }

    @Test
    void decommissionRemovesAllLinksAndRefundsOrDrops() {
        // A second player selects the same computer so the test can check that a reset also clears
        // other players' linkers.
        ServerPlayer other = Example.joinPlayer(server, level);
        use(COMPUTER, Direction.UP, false);
        use(CHEST, Direction.UP, false);
        use(CHEST_2, Direction.UP, false);
        Example.use(other, COMPUTER, Direction.UP);
        // Slots 1 to 35 are filled with stone, and slot 1 is then given 63 transmitters. The
        // refund of 2 has room for one item only, so the other must be dropped.
        for (int slot = 1; slot < 36; slot++) {
            player.getInventory().items.set(slot, new ItemStack(Items.STONE, 64));
        }
        player.getInventory().items.set(1, new ItemStack(AllItems.TRANSMITTER, 63));

        BlockPos otherComputer = new BlockPos(0, 80, 0);
        level.setBlockAndUpdate(otherComputer, ModRegistry.COMPUTER_NORMAL.defaultBlockState());
        Example.computerAt(level, otherComputer);
        // A sneak-use on a computer other than the selected one is refused rather than resetting
        // it.
        assertEquals("reset_requires_selected_computer", use(otherComputer, Direction.UP, true));

        assertEquals("computer_decommissioned", use(COMPUTER, Direction.UP, true));
        // Message 4 follows selected, two links and the refusal above. Both links were paid, so
        // both items come back.
        assertEquals("Computer reset: removed 2 links, returned 2 items", player.getMessages().get(4).getString());
        assertEquals(64, transmitters());
        ItemEntity dropped = (ItemEntity) level.getAllEntities().get(0);
        // One transmitter fits into the 63-stack, making 64, and the remaining one drops 0.75
        // above y 64.5.
        assertEquals("1 create:transmitter", dropped.getItem().toString());
        assertEquals(0.75D, dropped.position().y - 64.5D);
        assertEquals(0, WirelessPeripheralManager.linkCount(server, 0));
        assertEquals(-1, PeripheralLinkerData.selectedComputerId(other.getMainHandItem()));
    }

    @Test
    void sneakUsingInTheAirClearsTheLinker() {
        use(COMPUTER, Direction.UP, false);
        assertEquals("linker_disconnected", useInAir(true));
        assertEquals(-1, PeripheralLinkerData.selectedComputerId(player.getMainHandItem()));

        // The client claims the sneak-use too, so the off-hand item is not used after it.
        LocalPlayer local = new LocalPlayer(new ClientLevel(Level.OVERWORLD), Vec3.atCenterOf(COMPUTER));
        local.setItemInHand(InteractionHand.MAIN_HAND, player.getMainHandItem());
        local.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS,
                local.getMainHandItem().use(local.level(), local, InteractionHand.MAIN_HAND).getResult());
    }

    @Test
    void tooltipShowsTheSelection() {
        ItemStack linker = player.getMainHandItem();
        assertEquals(List.of("No computer selected"), tooltip(linker));
        use(COMPUTER, Direction.UP, false);
        use(CHEST, Direction.UP, false);
        assertEquals(List.of("Computer #0", "Links: 1"), tooltip(linker));
    }

    @Test
    void heldLinkersHealWithinTwentyTicks() {
        // The second player is not on the player list yet. Its linker sits only in the off-hand,
        // and main-hand slot 4 is empty, so the off-hand path is what gets updated.
        ServerPlayer other = new ServerPlayer(server, level);
        other.getInventory().offhand.set(0, new ItemStack(ModItems.WIRELESS_PERIPHERAL_LINKER.get()));
        other.getInventory().selected = 4;
        other.gameMode.useItemOn(other, level, other.getOffhandItem(), InteractionHand.OFF_HAND,
                new BlockHitResult(Vec3.atCenterOf(COMPUTER), Direction.UP, COMPUTER, false));
        use(COMPUTER, Direction.UP, false);
        use(CHEST, Direction.UP, false);
        server.getPlayerList().placeNewPlayer(other);
        // At first the off-hand linker does not know about the chest linked after its selection.
        // Within 20 ticks its count becomes 1, and after the computer is replaced its selection
        // becomes -1.
        assertEquals(0, PeripheralLinkerData.totalLinkCount(other.getOffhandItem()));
        for (int tick = 0; tick < 20; tick++) {
            server.tickServer();
        }
        assertEquals(1, PeripheralLinkerData.totalLinkCount(other.getOffhandItem()));

        level.setBlockAndUpdate(COMPUTER, Blocks.STONE.defaultBlockState());
        for (int tick = 0; tick < 20; tick++) {
            server.tickServer();
        }
        assertEquals(-1, PeripheralLinkerData.selectedComputerId(other.getOffhandItem()));
    }

    @Test
    void configFileChangesCostAndLimit() throws IOException {
        use(COMPUTER, Direction.UP, false);
        // Turns off the item cost and allows one link per computer, so the first link keeps both
        // transmitters and the second is refused.
        loadConfig("consumeItemPerLink = false\nmaxLinksPerComputer = 1\n");
        assertEquals("linked", use(CHEST, Direction.UP, false));
        assertEquals(2, transmitters());
        assertEquals("link_limit_reached", use(CHEST_2, Direction.UP, false));

        // Each loadConfig rewrites the whole file, so keys left out return to their defaults. The
        // limit of 1 no longer applies, and CHEST_2 links as the second link while paying the one
        // stone in slot 2.
        loadConfig("linkCostItem = \"minecraft:stone\"\n");
        player.getInventory().items.set(2, new ItemStack(Items.STONE, 1));
        assertEquals("linked", use(CHEST_2, Direction.UP, false));
        assertEquals(ItemStack.EMPTY.getItem(), player.getInventory().items.get(2).getItem());
        // An id that names no registered item blocks linking.
        loadConfig("linkCostItem = \"create:missing\"\n");
        assertEquals("link_cost_item_missing", use(CHEST, Direction.EAST, false));
        // A cost id that is not a valid resource location, together with a negative limit, still
        // allows a third link, and that link is paid with a transmitter (2 to 1).
        loadConfig("linkCostItem = \"Not An Id\"\nmaxLinksPerComputer = -4\n");
        assertEquals("linked", use(CHEST, Direction.EAST, false));
        assertEquals(1, transmitters());
    }

    private void loadConfig(String links) throws IOException {
        Path folder = Files.createDirectories(world.resolve("serverconfig"));
        // The file name matches the SERVER config that the mod registers, and every key is placed
        // in the [links] section.
        Files.writeString(folder.resolve("cc-wireless-peripheral-sable-server.toml"), "[links]\n" + links);
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, folder);
    }

    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        Item item = ModItems.WIRELESS_PERIPHERAL_LINKER.get();
        // Calls the item's tooltip code directly with an empty context and returns each line as
        // plain text.
        item.appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }
}
