/*
 * Runs the mod end to end in one JVM. main first calls loadMod, then prints what loading left
 * behind: configs, registry ids in the mod's namespace, the number of Lua API factories, and
 * mixin-merged methods. It then builds a world with the two blocks and links them through
 * joinPlayer and use. Last, it turns the computer on and prints the player's chat and four Lua
 * call results through print. Nothing is asserted; every result only reaches standard output.
 */
package dev.taldero.ccwirelessperipheral.example;

import com.simibubi.create.AllItems;

import dan200.computercraft.impl.ApiFactories;
import dan200.computercraft.shared.ModRegistry;
import dan200.computercraft.shared.computer.blocks.AbstractComputerBlockEntity;
import dan200.computercraft.shared.computer.core.ServerComputer;

import dev.taldero.ccwirelessperipheral.CCWirelessPeripheralMod;
import dev.taldero.ccwirelessperipheral.client.ClientEventHandler;
import dev.taldero.ccwirelessperipheral.registry.ModItems;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does the hosts' part of a game with this mod: loads it as NeoForge would, starts a server with a computer
 * and a chest, lets a player link them, turns the computer on and calls the hub from it.
 */
public final class Example {
    /**
     * main places a normal computer here, and use clicks it first.
     */
    public static final BlockPos COMPUTER_POS = new BlockPos(0, 64, 0);
    /**
     * The chest is 12 blocks along x and 3 toward negative z from the computer. It is the second
     * block clicked with the linker.
     */
    public static final BlockPos CHEST_POS = new BlockPos(12, 64, -3);

    /**
     * Guarded by the synchronized loadMod, so concurrent or repeated calls set up registries and
     * subscribers at most once per JVM.
     */
    private static boolean loaded;

    private Example() {
    }

    /** Constructs the mod as NeoForge does, fires the registry events and registers the client subscriber. */
    public static synchronized void loadMod() {
        if (loaded) {
            return;
        }
        // The flag is set before any work, so if a registration step throws, later calls still
        // return at once instead of retrying.
        loaded = true;
        // ComputerCraft's and Create's content is registered before the mod is constructed, so
        // COMPUTER_NORMAL and AllItems.TRANSMITTER are usable in main.
        ModRegistry.register();
        AllItems.register();
        // A private bus goes to the mod constructor, and only listeners the mod adds to it receive
        // the RegisterEvents posted below.
        IEventBus modBus = BusBuilder.builder().build();
        new CCWirelessPeripheralMod(modBus, new ModContainer(CCWirelessPeripheralMod.MOD_ID));
        // Data component types come first, then items, then creative tabs. Items can refer to
        // component types, and tabs list items.
        for (Registry<?> registry : List.<Registry<?>>of(
                BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.ITEM, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        // The client handler's static listeners go on the global game bus, not the private mod
        // bus.
        NeoForge.EVENT_BUS.register(ClientEventHandler.class);
    }

    public static ServerPlayer joinPlayer(MinecraftServer server, ServerLevel level) {
        ServerPlayer player = new ServerPlayer(server, level);
        // Slot 0 is the default selected hotbar slot, so the linker is what getMainHandItem
        // returns in use.
        player.getInventory().items.set(0, new ItemStack(ModItems.WIRELESS_PERIPHERAL_LINKER.get()));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Right-clicks a block face with the item in the main hand, as the client's use packet does. */
    public static InteractionResult use(ServerPlayer player, BlockPos pos, Direction face) {
        // The hit is placed at the block centre with inside set to false, as for a click from
        // outside the block.
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    public static ServerComputer computerAt(ServerLevel level, BlockPos pos) {
        // Throws NullPointerException if no block entity is at pos, and ClassCastException if it
        // is not a computer.
        return ((AbstractComputerBlockEntity) level.getBlockEntity(pos)).createServerComputer();
    }

    public static void main(String[] args) throws Exception {
        loadMod();
        for (ModConfig config : ConfigTracker.INSTANCE.configs()) {
            System.out.println("config registered: " + config.getType() + " " + config.getFileName());
        }
        for (Registry<?> registry : List.<Registry<?>>of(
                BuiltInRegistries.ITEM, BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            // Only ids whose namespace is the mod id are printed, so vanilla and other mods'
            // entries are skipped.
            registry.keySet().stream().filter(id -> id.getNamespace().equals(CCWirelessPeripheralMod.MOD_ID))
                    .forEach(id -> System.out.println(registry.key().location().getPath() + " registered: " + id));
        }
        System.out.println("Lua API factories registered: " + ApiFactories.getAll().size());
        for (String target : List.of("dan200.computercraft.core.apis.PeripheralAPI", "dev.ryanhcode.sable.api.SubLevelAssemblyHelper")) {
            // Counts declared methods whose names carry either prefix. A count of 0 means nothing
            // was merged into that class, and a missing class ends main with
            // ClassNotFoundException.
            long merged = Arrays.stream(Class.forName(target).getDeclaredMethods()).map(Method::getName)
                    .filter(name -> name.contains("ccwp$") || name.contains("ccwirelessperipheral$")).count();
            System.out.println("mixins applied to " + target + ": " + merged + " merged methods");
        }

        // The world lives in a fresh temporary directory, so each run starts without saved links.
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("ccwp-world"));
        ServerLevel level = server.overworld();
        level.setBlockAndUpdate(COMPUTER_POS, ModRegistry.COMPUTER_NORMAL.defaultBlockState());
        level.setBlockAndUpdate(CHEST_POS, Blocks.CHEST.defaultBlockState());
        ServerPlayer player = joinPlayer(server, level);
        // Two transmitters go into slot 1, leaving the linker alone in the selected slot 0.
        player.getInventory().items.set(1, new ItemStack(AllItems.TRANSMITTER, 2));

        // The computer is used before the chest, and the linker sees the clicks in that order.
        use(player, COMPUTER_POS, Direction.UP);
        use(player, CHEST_POS, Direction.UP);
        ServerComputer computer = computerAt(level, COMPUTER_POS);
        computer.turnOn();
        // One tick runs after turnOn and before the chat messages are read and Lua is called.
        server.tickServer();

        for (Component message : player.getMessages()) {
            System.out.println("player was told: " + message.getString());
        }
        print(computer, "peripheral.getType(\"inside\")", "peripheral", "getType", "inside");
        // The chest is addressed by its link name, minecraft:chest_0, through the device seen on
        // the "inside" side.
        print(computer, "peripheral.call(\"inside\", \"getNamesRemote\")", "peripheral", "call", "inside", "getNamesRemote");
        print(computer, "peripheral.call(\"inside\", \"callRemote\", \"minecraft:chest_0\", \"size\")",
                "peripheral", "call", "inside", "callRemote", "minecraft:chest_0", "size");
        print(computer, "ccwp.getHubs()", "ccwp", "getHubs");
        server.stopServer();
    }

    private static void print(ServerComputer computer, String call, String api, String function, Object... args) throws Exception {
        // deepToString prints nested arrays returned by the call element by element instead of as
        // array references.
        System.out.println(call + " -> " + Arrays.deepToString(computer.call(api, function, args)));
    }
}
