/*
 * Checks what a linked computer sees through ComputerCraft. It runs the example program, uses the
 * "inside" hub peripheral and its remote methods, watches the events queued when links change, and
 * uses the ccwp API's getHubs and refresh. It also checks that a computer gets its source and hub
 * back after a restart or a move. Links are made through GameTestBase, and the tests call
 * Lua-facing methods on the ServerComputer.
 */
package dev.taldero.ccwirelessperipheral.lua;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.shared.ModRegistry;
import dan200.computercraft.shared.computer.blocks.AbstractComputerBlockEntity;
import dan200.computercraft.shared.computer.core.ServerComputer;

import dev.taldero.ccwirelessperipheral.example.Example;
import dev.taldero.ccwirelessperipheral.example.GameTestBase;
import dev.taldero.ccwirelessperipheral.link.WirelessPeripheralManager;
import dev.taldero.ccwirelessperipheral.world.WirelessPeripheralSavedData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

class ComputerTest extends GameTestBase {
    @Test
    void exampleStartsTheModAndCallsTheHub() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Example.main prints its registrations and a scripted session, so stdout is captured. The
        // finally block restores it even if main throws.
        System.setOut(new PrintStream(captured, true));
        try {
            Example.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = captured.toString();
        // The lines are matched as substrings, so the third entry checks only the end of a printed
        // call line.
        for (String line : List.of(
                "config registered: SERVER cc-wireless-peripheral-sable-server.toml",
                "item registered: cc_wireless_peripheral_sable:wireless_peripheral_linker",
                "data_component_type registered: cc_wireless_peripheral_sable:linker_state",
                "creative_mode_tab registered: cc_wireless_peripheral_sable:main",
                "Lua API factories registered: 1",
                "player was told: Linked 12, 64, -3 as minecraft:chest_0",
                "peripheral.getType(\"inside\") -> [peripheral_hub]",
                "peripheral.call(\"inside\", \"getNamesRemote\") -> [[minecraft:chest_0]]",
                "\"minecraft:chest_0\", \"size\") -> [27]",
                "ccwp.getHubs() -> [{1=inside}]")) {
            assertTrue(printed.contains(line), line);
        }
        // No printed line may report zero merged methods.
        assertFalse(printed.contains(": 0 merged methods"), printed);
    }

    @Test
    void hubShowsTheLinkedPeripherals() throws LuaException {
        ((ChestBlockEntity) level.getBlockEntity(CHEST_2)).setItem(4, new ItemStack(Items.STONE, 5));
        ServerComputer computer = linkedComputer(CHEST, CHEST_2);
        computer.turnOn();

        // The hub shows up on the computer's "inside" side only once a link exists.
        assertArrayEquals(new Object[]{true}, computer.call("peripheral", "isPresent", "inside"));
        assertArrayEquals(new Object[]{"peripheral_hub"}, computer.call("peripheral", "getType", "inside"));
        assertTrue(((List<?>) computer.call("peripheral", "getMethods", "inside")[0]).containsAll(
                List.of("getNamesRemote", "isPresentRemote", "getTypeRemote", "hasTypeRemote", "getMethodsRemote", "callRemote")));
        // Remote names follow link order: CHEST becomes chest_0 and CHEST_2 becomes chest_1.
        assertEquals(List.of("minecraft:chest_0", "minecraft:chest_1"),
                List.copyOf((Collection<?>) computer.call("peripheral", "call", "inside", "getNamesRemote")[0]));
        assertEquals(Map.of(5, Map.of("name", "minecraft:stone", "count", 5)),
                computer.call("peripheral", "call", "inside", "callRemote", "minecraft:chest_1", "list")[0]);
        // An unknown remote name and a method the remote chest does not expose each raise a
        // LuaException with these messages.
        assertEquals("No peripheral: minecraft:chest_9", assertThrows(LuaException.class,
                () -> computer.call("peripheral", "call", "inside", "callRemote", "minecraft:chest_9", "size")).getMessage());
        assertEquals("No such method pushItems", assertThrows(LuaException.class,
                () -> computer.call("peripheral", "call", "inside", "callRemote", "minecraft:chest_0", "pushItems")).getMessage());
    }

    @Test
    void linksChangingWhileRunningQueuePeripheralEvents() throws LuaException {
        use(COMPUTER, Direction.UP, false);
        ServerComputer computer = Example.computerAt(level, COMPUTER);
        computer.turnOn();
        // Before anything is linked, there is no hub and getHubs returns an empty table.
        assertArrayEquals(new Object[]{false}, computer.call("peripheral", "isPresent", "inside"));
        assertEquals(Map.of(), computer.call("ccwp", "getHubs")[0]);

        use(CHEST, Direction.UP, false);
        // Linking while the computer runs queues a "peripheral" event with the remote name, and
        // getHubs then maps 1 to "inside". Unlinking queues "peripheral_detach".
        assertArrayEquals(new Object[]{"peripheral", "minecraft:chest_0"}, lastEvent(computer));
        assertEquals(Map.of(1, "inside"), computer.call("ccwp", "getHubs")[0]);
        use(CHEST, Direction.UP, true);
        assertArrayEquals(new Object[]{"peripheral_detach", "minecraft:chest_0"}, lastEvent(computer));
    }

    @Test
    void refreshDropsALinkWhoseBlockWasReplacedSilently() throws LuaException {
        ServerComputer computer = linkedComputer(CHEST, CHEST_2);
        computer.turnOn();
        // setBlockAndUpdate replaces the chest without the player breaking it. The remaining link
        // keeps its name chest_1 after the refresh and is not renumbered.
        level.setBlockAndUpdate(CHEST, Blocks.STONE.defaultBlockState());
        computer.call("ccwp", "refresh");
        assertEquals(List.of("minecraft:chest_1"),
                List.copyOf((Collection<?>) computer.call("peripheral", "call", "inside", "getNamesRemote")[0]));
    }

    @Test
    void computerMovedOrRestartedGetsItsSourceAndHubBack() throws LuaException {
        ServerComputer computer = linkedComputer(CHEST);
        computer.turnOn();
        int id = computer.getID();
        computer.shutdown();
        // Shutting down removes the active source, and turning the computer on restores the hub.
        assertTrue(WirelessPeripheralManager.activeSource(id).isEmpty());
        computer.turnOn();
        assertArrayEquals(new Object[]{true}, computer.call("peripheral", "isPresent", "inside"));

        player.gameMode.destroyBlock(COMPUTER);
        // Breaking the computer block clears the saved source but keeps the links. A new computer
        // block given the same id at another position becomes the source on start-up and can reach
        // chest_0 again.
        assertTrue(WirelessPeripheralSavedData.get(server).get(id).source().isEmpty());
        BlockPos moved = new BlockPos(100, 64, 100);
        level.setBlockAndUpdate(moved, ModRegistry.COMPUTER_NORMAL.defaultBlockState());
        ((AbstractComputerBlockEntity) level.getBlockEntity(moved)).setComputerID(id);
        ServerComputer placed = Example.computerAt(level, moved);
        placed.turnOn();
        assertEquals(moved, WirelessPeripheralSavedData.get(server).get(id).source().orElseThrow().pos());
        assertArrayEquals(new Object[]{27}, placed.call("peripheral", "call", "inside", "callRemote", "minecraft:chest_0", "size"));
    }

    private static Object[] lastEvent(ServerComputer computer) {
        List<Object[]> events = computer.getQueuedEvents();
        return events.get(events.size() - 1);
    }
}
