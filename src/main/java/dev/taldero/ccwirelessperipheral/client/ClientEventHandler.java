/*
 * Client-only subscriber that calls LinkOverlayRenderer.tick after every client tick; the private
 * constructor leaves the class with static members only.
 */
package dev.taldero.ccwirelessperipheral.client;

import static dev.taldero.ccwirelessperipheral.CCWirelessPeripheralMod.MOD_ID;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = MOD_ID, value = Dist.CLIENT)
public final class ClientEventHandler {
  private ClientEventHandler() {
  }

  @SubscribeEvent
  public static void clientTick(final ClientTickEvent.Post event) {
    LinkOverlayRenderer.tick();
  }
}
