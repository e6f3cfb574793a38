// Stand-in for CC:Tweaked's dan200.computercraft.shared.computer.core.ServerContext: ids and the running computers.
package dan200.computercraft.shared.computer.core;

import dan200.computercraft.shared.computer.blocks.AbstractComputerBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public final class ServerContext {
    private static final Map<MinecraftServer, ServerContext> CONTEXTS = new WeakHashMap<>();

    private final Map<String, Integer> nextIds = new HashMap<>();
    private final Set<AbstractComputerBlockEntity> computers = new LinkedHashSet<>();

    public static ServerContext get(MinecraftServer server) {
        synchronized (CONTEXTS) {
            return CONTEXTS.computeIfAbsent(server, key -> new ServerContext());
        }
    }

    /**
     * Ids live only in memory and restart at 0 with each server, while CC:Tweaked saves them in
     * the world folder so they survive restarts.
     */
    public synchronized int getNextId(String kind) {
        int id = nextIds.getOrDefault(kind, 0);
        nextIds.put(kind, id + 1);
        return id;
    }

    public void register(AbstractComputerBlockEntity computer) {
        computers.add(computer);
    }

    public void unregister(AbstractComputerBlockEntity computer) {
        computers.remove(computer);
    }

    public void tick() {
        for (AbstractComputerBlockEntity computer : new ArrayList<>(computers)) {
            computer.serverTick();
        }
    }

    public void close() {
        List<AbstractComputerBlockEntity> running = new ArrayList<>(computers);
        computers.clear();
        for (AbstractComputerBlockEntity computer : running) {
            computer.unload();
        }
    }
}
