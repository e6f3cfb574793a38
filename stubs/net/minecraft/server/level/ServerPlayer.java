// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: keeps the messages it was shown.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final MinecraftServer server;
    private final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level, Vec3.atLowerCornerOf(net.minecraft.core.BlockPos.of(0L)));
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    public List<Component> getMessages() {
        return messages;
    }

    /**
     * Only the inventory is ticked, while Minecraft's ServerPlayer also ticks its game mode,
     * containers and more.
     */
    public void tick() {
        getInventory().tick();
    }
}
