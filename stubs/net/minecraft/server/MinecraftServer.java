// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: an overworld and a nether, ticked by hand.
package net.minecraft.server;

import dan200.computercraft.shared.computer.core.ServerContext;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.jspecify.annotations.Nullable;

public class MinecraftServer extends BlockableEventLoop<Runnable> {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public MinecraftServer(Path worldPath) {
        if (Blocks.AIR == null || Items.AIR == null) {
            throw new IllegalStateException("Bootstrap failed");
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, worldPath.resolve("serverconfig"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new DimensionDataStorage(worldPath.resolve("data"))));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new DimensionDataStorage(worldPath.resolve("DIM-1/data"))));
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public final ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /**
     * No ServerTickEvent is posted, while NeoForge posts Pre and Post around each tick; the
     * computers are ticked directly instead.
     */
    public void tickServer() {
        tickCount++;
        runAllTasks();
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        ServerContext.get(this).tick();
    }

    /**
     * Only the stopping event is posted, while NeoForge also posts ServerStoppedEvent after
     * shutdown.
     */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        ServerContext.get(this).close();
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
    }
}
