/*
 * Checks how links follow the world. Breaking or replacing blocks drops links and selections, the
 * server-stopping event removes hubs, and a Sable block move remaps the source, the links and the
 * held linker. Links survive a restart, an older save format is migrated, and a newer or malformed
 * save leaves storage read-only. restartWith writes a chosen data file and starts a new server on
 * the same world folder, placing a computer and a new player again.
 */
package dev.taldero.ccwirelessperipheral.world;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.shared.ModRegistry;
import dan200.computercraft.shared.computer.core.ServerComputer;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.taldero.ccwirelessperipheral.example.Example;
import dev.taldero.ccwirelessperipheral.example.GameTestBase;
import dev.taldero.ccwirelessperipheral.item.PeripheralLinkerData;
import dev.taldero.ccwirelessperipheral.link.LinkedPeripheral;
import dev.taldero.ccwirelessperipheral.link.WirelessPeripheralManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;

class WorldTest extends GameTestBase {
    @Test
    void blockEventsFollowBrokenAndReplacedBlocks() {
        linkedComputer(CHEST, CHEST_2);
        // Breaking CHEST removes its link, which leaves 1 on the held linker.
        player.gameMode.destroyBlock(CHEST);
        assertEquals(1, PeripheralLinkerData.totalLinkCount(player.getMainHandItem()));

        // CHEST_2 is set to air without any event, and then stone is placed there with the stone
        // selected in slot 2. The placement drops the link, leaving 0.
        level.setBlockAndUpdate(CHEST_2, Blocks.AIR.defaultBlockState());
        player.getInventory().items.set(2, new ItemStack(Items.STONE));
        player.getInventory().selected = 2;
        use(CHEST_2, Direction.UP, false);
        assertEquals(Blocks.STONE, level.getBlockState(CHEST_2).getBlock());
        assertEquals(0, WirelessPeripheralManager.linkCount(server, 0));

        player.gameMode.destroyBlock(COMPUTER);
        // The linker stays in slot 0 while stone is selected, and breaking the computer clears it
        // to -1.
        assertEquals(-1, PeripheralLinkerData.selectedComputerId(player.getInventory().items.get(0)));
    }

    @Test
    void serverStoppingClearsTheHubUntilTheComputerStarts() throws LuaException {
        ServerComputer computer = linkedComputer(CHEST);
        computer.turnOn();
        // Posting the event directly removes the hub while the computer keeps running. It comes
        // back after a shutdown and a restart.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        assertArrayEquals(new Object[]{false}, computer.call("peripheral", "isPresent", "inside"));
        computer.shutdown();
        computer.turnOn();
        assertArrayEquals(new Object[]{true}, computer.call("peripheral", "isPresent", "inside"));
    }

    @Test
    void sableMoveRemapsSourceLinksAndLinkers() throws LuaException {
        ServerComputer computer = linkedComputer(CHEST);
        computer.turnOn();
        ServerLevel subLevel = server.getLevel(Level.NETHER);
        BlockPos anchor = new BlockPos(1000, 10, 1000);
        // The move takes COMPUTER and CHEST into the nether, with COMPUTER at 0, 64, 0 mapped to
        // the anchor.
        SubLevelAssemblyHelper.moveBlocks(level, new SubLevelAssemblyHelper.AssemblyTransform(COMPUTER, anchor, subLevel),
                List.of(COMPUTER, CHEST));
        // The assertions are made after one server tick.
        server.tickServer();

        // CHEST is offset (12, 0, -3) from the computer, so it lands at 1012, 10, 997. Its remote
        // name stays chest_0.
        BlockPos movedChest = anchor.offset(12, 0, -3);
        LinkedPeripheral link = WirelessPeripheralManager.links(server, 0).get(0);
        assertEquals(List.of(Level.NETHER, movedChest), List.of(link.dimension(), link.pos()));
        assertEquals(anchor, WirelessPeripheralSavedData.get(server).get(0).source().orElseThrow().pos());
        assertEquals(anchor, PeripheralLinkerData.selectedComputer(player.getMainHandItem()).orElseThrow().pos());
        assertEquals(movedChest, PeripheralLinkerData.links(player.getMainHandItem()).get(0).pos());
        assertArrayEquals(new Object[]{27}, computer.call("peripheral", "call", "inside", "callRemote", "minecraft:chest_0", "size"));
    }

    @Test
    void linksSurviveARestart() {
        linkedComputer(CHEST);
        List<LinkedPeripheral> links = WirelessPeripheralManager.links(server, 0);
        server.stopServer();
        server = new MinecraftServer(world);
        assertEquals(links, WirelessPeripheralManager.links(server, 0));
        // After a clean restart, storage can still be written.
        assertTrue(WirelessPeripheralManager.storageWritable(server));
    }

    @Test
    void oldFormatIsMigrated() throws IOException {
        linkedComputer(CHEST);
        // The data file is rewritten with version 4 but keeps the current computer list, so only
        // the version marks it as old.
        restartWith(4, (ListTag) WirelessPeripheralSavedData.get(server).save(new CompoundTag(), null).get("Computers"));
        assertTrue(WirelessPeripheralManager.storageWritable(server));
        assertEquals(1, WirelessPeripheralManager.linkCount(server, 0));
        server.stopServer();
        // Saving writes the migrated data back as version 5.
        assertEquals(5, NbtIo.read(dataFile()).getCompound("data").getInt("FormatVersion"));
        // Leaves a running server for the stopServer in GameTestBase.
        server = new MinecraftServer(world);
    }

    @Test
    void newerFormatOrMalformedEntryMakesStorageReadOnly() throws IOException {
        // Version 6 is newer than what this build writes and comes with an empty list. Version 5
        // comes with one empty, malformed entry. Both must make storage read-only.
        for (int version : new int[]{6, 5}) {
            ListTag computers = new ListTag();
            computers.add(new CompoundTag());
            CompoundTag saved = restartWith(version, version == 6 ? new ListTag() : computers);
            assertEquals("storage_read_only", use(COMPUTER, Direction.UP, false));
            // Even when the data is marked dirty, stopping must leave the file byte-for-byte as
            // written.
            WirelessPeripheralSavedData.get(server).setDirty();
            server.stopServer();
            assertEquals(saved, NbtIo.read(dataFile()));
            server = new MinecraftServer(world);
        }
    }

    /**
     * Stops the server, writes the data file with the given version and computer list under
     * "data", and restarts on the same world. It places a computer and a new player again, and
     * returns the written tag for later comparison.
     */
    private CompoundTag restartWith(int version, ListTag computers) throws IOException {
        server.stopServer();
        CompoundTag data = new CompoundTag();
        data.putInt("FormatVersion", version);
        data.put("Computers", computers);
        CompoundTag file = new CompoundTag();
        file.put("data", data);
        Files.createDirectories(dataFile().getParent());
        NbtIo.write(file, dataFile());
        server = new MinecraftServer(world);
        level = server.overworld();
        level.setBlockAndUpdate(COMPUTER, ModRegistry.COMPUTER_NORMAL.defaultBlockState());
        player = Example.joinPlayer(server, level);
        return file;
    }

    private Path dataFile() {
        // The mod's saved data file inside the test world's data folder.
        return world.resolve("data/cc_wireless_peripheral_sable_links.dat");
    }
}
