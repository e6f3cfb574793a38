/*
 * Exposes a Lua API named "ccwp" that ties one computer to the wireless peripheral manager for its
 * lifetime. Startup registers it as a source and refreshes, each update re-registers it and
 * sometimes schedules validation, and shutdown forgets it.
 */
package dev.taldero.ccwirelessperipheral.lua;

import dan200.computercraft.api.lua.IComputerSystem;
import dan200.computercraft.api.lua.ILuaAPI;
import dan200.computercraft.api.lua.LuaFunction;

import dev.taldero.ccwirelessperipheral.link.WirelessPeripheralManager;
import dev.taldero.ccwirelessperipheral.runtime.ActiveComputerRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WirelessPeripheralAPI implements ILuaAPI {
    private final IComputerSystem computer;
    private final int computerId;

    public WirelessPeripheralAPI(IComputerSystem computer) {
        this.computer = computer;
        computerId = computer.getID();
    }

    @Override
    public String[] getNames() {
        return new String[]{"ccwp"};
    }

    @Override
    public void startup() {
        WirelessPeripheralManager.updateSourceAndRefresh(computer);
    }

    @Override
    public void update() {
        WirelessPeripheralManager.updateSource(computer);
        // Adding the computer id staggers validation across computers; with an interval of 100,
        // computer 7 validates at game times 93, 193 and so on.
        if ((computer.getLevel().getGameTime() + computerId) % WirelessPeripheralManager.CACHE_VALIDATION_INTERVAL_TICKS == 0L) {
            WirelessPeripheralManager.scheduleRuntimeValidation(computer.getLevel().getServer(), computerId);
        }
    }

    @LuaFunction
    public final void refresh() {
        WirelessPeripheralManager.refreshAndPrune(computer.getLevel().getServer(), computerId);
    }

    @LuaFunction
    public final Map<Integer, String> getHubs() {
        // Lua sees integer key 1 as a list element, so scripts get either an empty table or a
        // one-item list.
        Map<Integer, String> hubs = new LinkedHashMap<>();
        ActiveComputerRegistry.ActiveComputer source = WirelessPeripheralManager.activeSource(computerId).orElse(null);
        // Returns the single "inside" hub only when this computer is an active source with links.
        if (source != null && WirelessPeripheralManager.hasLinks(source.level().getServer(), computerId)) {
            hubs.put(1, "inside");
        }
        return hubs;
    }

    @Override
    public void shutdown() {
        WirelessPeripheralManager.forgetSource(computerId);
    }
}
