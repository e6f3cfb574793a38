/*
 * Gives each test a fresh server in its own temporary world. It holds an overworld computer, two
 * chests and a player who has two transmitters in slot 1, and the server is stopped after every
 * test. The use helpers set sneaking, act on a block or in the air, and return the last chat
 * message reduced to the end of its translation key, so tests compare outcomes such as "linked" by
 * name. linkedComputer selects the computer, links each given chest's top face in order and
 * returns the ServerComputer.
 */
package dev.taldero.ccwirelessperipheral.example;

import com.simibubi.create.AllItems;

import dan200.computercraft.shared.ModRegistry;
import dan200.computercraft.shared.computer.core.ServerComputer;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A started server with a computer, a chest and a player holding the linker and transmitters, as the example sets it up. */
public abstract class GameTestBase {
    protected static final BlockPos COMPUTER = Example.COMPUTER_POS;
    protected static final BlockPos CHEST = Example.CHEST_POS;
    /**
     * A second chest away from the example's chest, used as another link target.
     */
    protected static final BlockPos CHEST_2 = new BlockPos(-8, 70, 40);

    /**
     * JUnit makes a new empty folder for each test, so saved link data never leaks from one test
     * into the next.
     */
    @TempDir
    protected Path world;
    protected MinecraftServer server;
    protected ServerLevel level;
    protected ServerPlayer player;

    @BeforeEach
    void startServer() {
        Example.loadMod();
        server = new MinecraftServer(world);
        level = server.overworld();
        level.setBlockAndUpdate(COMPUTER, ModRegistry.COMPUTER_NORMAL.defaultBlockState());
        level.setBlockAndUpdate(CHEST, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(CHEST_2, Blocks.CHEST.defaultBlockState());
        player = Example.joinPlayer(server, level);
        // Linking consumes one transmitter per link by default, so two links use up this stack.
        player.getInventory().items.set(1, new ItemStack(AllItems.TRANSMITTER, 2));
    }

    @AfterEach
    void stopServer() {
        server.stopServer();
    }

    protected String use(BlockPos pos, Direction face, boolean sneaking) {
        // Sneaking picks the unlink and reset paths, so it must be set before each use.
        player.setShiftKeyDown(sneaking);
        Example.use(player, pos, face);
        return lastMessage();
    }

    protected String useInAir(boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        return lastMessage();
    }

    /** The translation key of the last message shown to the player, without its prefix. */
    protected String lastMessage() {
        // Throws if the player has had no message yet. Every use is expected to produce one.
        Component message = player.getMessages().get(player.getMessages().size() - 1);
        String key = ((MutableComponent) message).getKey();
        // A key ending in ".linked" becomes "linked", and a key with no dot comes back whole.
        return key.substring(key.lastIndexOf('.') + 1);
    }

    protected ServerComputer linkedComputer(BlockPos... chests) {
        // The computer must be selected before any chest can be linked.
        use(COMPUTER, Direction.UP, false);
        for (BlockPos chest : chests) {
            use(chest, Direction.UP, false);
        }
        return Example.computerAt(level, COMPUTER);
    }

    protected int transmitters() {
        int count = 0;
        // Counts every slot, because refunds and partial stacks can end up outside slot 1.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            count += stack.is(AllItems.TRANSMITTER) ? stack.getCount() : 0;
        }
        return count;
    }
}
