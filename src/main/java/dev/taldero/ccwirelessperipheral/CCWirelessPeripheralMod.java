/*
 * Mod entry point that registers the server config, data components, items, creative tabs and a
 * ComputerCraft Lua API factory, then hooks three game-bus events. Server stop clears the link
 * manager's runtime state. Breaking a block in a server level invalidates the computer standing
 * there as a source, plus any sources and links recorded at that position. Placing a block
 * invalidates only the links there. The affected computer ids are then pushed to every online
 * player's linkers: invalidated sources are cleared from inventories, and changed links that were
 * not also invalidated are resynced.
 */
package dev.taldero.ccwirelessperipheral;

import com.mojang.logging.LogUtils;

import dan200.computercraft.api.ComputerCraftAPI;

import dev.taldero.ccwirelessperipheral.compat.ComputerIdentityResolver;
import dev.taldero.ccwirelessperipheral.config.ServerConfig;
import dev.taldero.ccwirelessperipheral.item.LinkerInventorySynchronizer;
import dev.taldero.ccwirelessperipheral.link.WirelessPeripheralManager;
import dev.taldero.ccwirelessperipheral.lua.WirelessPeripheralAPI;
import dev.taldero.ccwirelessperipheral.registry.ModCreativeTabs;
import dev.taldero.ccwirelessperipheral.registry.ModDataComponents;
import dev.taldero.ccwirelessperipheral.registry.ModItems;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@Mod(CCWirelessPeripheralMod.MOD_ID)
public final class CCWirelessPeripheralMod {
  public static final String MOD_ID = "cc_wireless_peripheral_sable";
  public static final Logger LOGGER = LogUtils.getLogger();

  public CCWirelessPeripheralMod(final IEventBus modBus, final ModContainer modContainer) {
    modContainer.registerConfig(
        ModConfig.Type.SERVER,
        ServerConfig.SPEC,
        "cc-wireless-peripheral-sable-server.toml");
    ModDataComponents.register(modBus);
    ModItems.register(modBus);
    ModCreativeTabs.register(modBus);
    // The constructor reference serves as the factory ComputerCraft calls to build this API for a
    // computer.
    ComputerCraftAPI.registerAPIFactory(WirelessPeripheralAPI::new);

    // These listeners go on the game event bus, not the mod bus, because server lifecycle and
    // block events are posted there.
    NeoForge.EVENT_BUS.addListener(this::onServerStopping);
    NeoForge.EVENT_BUS.addListener(this::onBlockBreak);
    NeoForge.EVENT_BUS.addListener(this::onBlockPlace);
  }

  private void onServerStopping(final ServerStoppingEvent event) {
    // Resetting here keeps the statically reached manager state from carrying into a later server
    // started in the same process.
    WirelessPeripheralManager.clearRuntimeState();
  }

  private void onBlockBreak(final BlockEvent.BreakEvent event) {
    if (event.getLevel() instanceof final ServerLevel level) {
      Set<Integer> invalidatedSources = new LinkedHashSet<>();
      Set<Integer> changedLinks = new LinkedHashSet<>();
      // The break event is handled while the block is still in the world, so its block entity can
      // still be read. Plain lookup is used, so breaking a computer that has no id does not
      // allocate one.
      BlockEntity blockEntity = level.getBlockEntity(event.getPos());
      ComputerIdentityResolver.LookupResult identity = ComputerIdentityResolver.lookup(blockEntity);
      if (identity.found()
          && WirelessPeripheralManager.invalidateSourceComputer(
              level,
              identity.computerId(),
              event.getPos())) {
        invalidatedSources.add(identity.computerId());
      }
      // Sources and links stored against this position are invalidated whether or not a computer
      // id was found, so a failed identity lookup still cleans up.
      invalidatedSources.addAll(WirelessPeripheralManager.invalidateSourcesAt(level, event.getPos()));
      changedLinks.addAll(WirelessPeripheralManager.invalidateLinksAt(level, event.getPos()));
      syncOnlineLinkers(level, invalidatedSources, changedLinks);
    }
  }

  private void onBlockPlace(final BlockEvent.EntityPlaceEvent event) {
    if (event.getLevel() instanceof final ServerLevel level) {
      Collection<Integer> changedLinks =
          WirelessPeripheralManager.invalidateLinksAt(level, event.getPos());
      syncOnlineLinkers(level, Set.of(), changedLinks);
    }
  }

  private static void syncOnlineLinkers(
      final ServerLevel level,
      final Collection<Integer> invalidatedSources,
      final Collection<Integer> changedLinks) {
    if (invalidatedSources.isEmpty() && changedLinks.isEmpty()) {
      return;
    }

    for (final ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
      for (final int id : invalidatedSources) {
        LinkerInventorySynchronizer.clearSelectedComputerFromInventory(player, id);
      }
      for (final int id : changedLinks) {
        // Ids already cleared are not resynced: with invalidated {7} and changed {7, 9}, each
        // player gets a clear for 7 and a sync for 9 only.
        if (!invalidatedSources.contains(id)) {
          LinkerInventorySynchronizer.syncSelectedComputerFromInventory(
              player,
              id,
              level.getServer());
        }
      }
    }
  }
}
