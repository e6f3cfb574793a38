/*
 * Checks the linker's client overlay and the mod's creative tab. Each test first builds links on
 * the server. clientTick then passes the held stack through the item stream codec, installs a new
 * client level and player in the chosen dimension, clears the outliner's shared map and ticks the
 * client, so every assertion reads only what that one tick drew. The overlay keys its computer
 * box, face boxes and wires by a kind string paired with an id.
 */
package dev.taldero.ccwirelessperipheral.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.taldero.ccwirelessperipheral.component.LinkRenderData;
import dev.taldero.ccwirelessperipheral.example.Example;
import dev.taldero.ccwirelessperipheral.example.GameTestBase;
import dev.taldero.ccwirelessperipheral.item.PeripheralLinkerData;
import dev.taldero.ccwirelessperipheral.registry.ModCreativeTabs;
import dev.taldero.ccwirelessperipheral.registry.ModItems;
import dev.taldero.ccwirelessperipheral.util.BlockFace;

import java.util.List;
import java.util.Map;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.outliner.AABBOutline;
import net.createmod.catnip.outliner.LineOutline;
import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ClientTest extends GameTestBase {
    /**
     * The outliner's own live map, shared with the overlay code; clientTick empties it before each
     * tick, and the assertions read it afterwards.
     */
    private final Map<Object, Outline> outlines = Outliner.getInstance().getOutlines();

    @Test
    void overlayShowsTheComputerAndItsLinksInThisDimension() {
        linkedComputer(CHEST);
        ServerLevel nether = server.getLevel(Level.NETHER);
        BlockPos netherChest = new BlockPos(4, 40, 4);
        nether.setBlockAndUpdate(netherChest, Blocks.CHEST.defaultBlockState());
        ServerPlayer traveller = Example.joinPlayer(server, nether);
        // The traveller gets a copy of the linker, so it has the same computer selected, and
        // creative mode lets it link without carrying a transmitter.
        traveller.getInventory().items.set(0, player.getMainHandItem().copy());
        traveller.getAbilities().instabuild = true;
        Example.use(traveller, netherChest, Direction.UP);
        // The count is read from the original player's stack, which did not make the nether link,
        // yet it reports both links.
        assertEquals(2, PeripheralLinkerData.totalLinkCount(player.getMainHandItem()));

        // Only the overworld link is drawn here, which gives three outlines: the computer's box,
        // the chest's top face and the wire between them. The nether link adds nothing.
        clientTick(Level.OVERWORLD, player.getMainHandItem(), Vec3.atCenterOf(CHEST));
        LinkRenderData link = PeripheralLinkerData.links(player.getMainHandItem()).get(0);
        AABBOutline computer = (AABBOutline) outlines.get(Pair.of("ccwpComputer", 0));
        AABBOutline face = (AABBOutline) outlines.get(Pair.of("ccwpFace", BlockFace.of(CHEST, Direction.UP)));
        // The wire's key pairs the computer id 0 with the link's UUID, so each link gets its own
        // wire.
        LineOutline wire = (LineOutline) outlines.get(Pair.of("ccwpWire", Pair.of(0, link.id())));
        assertEquals(3, outlines.size());
        assertEquals(List.of(new AABB(COMPUTER), 0x00BFFF), List.of(computer.getBounds(), computer.getParams().getColor()));
        // CHEST is at 12, 64, -3, and its UP face is drawn as a slab one sixteenth thick. It spans
        // y from 64 + 15/16 to 65 over the block's full x and z.
        assertEquals(new AABB(12, 64 + 15 / 16.0, -3, 13, 65, -2), face.getBounds());
        // The wire starts at the centre of the chest's top face (12.5, 65, -2.5) and ends at the
        // computer's centre. It is drawn in red, while the computer box is light blue.
        assertEquals(List.of(new Vec3(12.5, 65, -2.5), Vec3.atCenterOf(COMPUTER), 0xFF2020),
                List.of(wire.getStart(), wire.getEnd(), wire.getParams().getColor()));

        clientTick(Level.OVERWORLD, ItemStack.EMPTY, Vec3.atCenterOf(CHEST));
        clientTick(Level.OVERWORLD, new ItemStack(ModItems.WIRELESS_PERIPHERAL_LINKER.get()), Vec3.atCenterOf(CHEST));
        clientTick(Level.NETHER, player.getMainHandItem(), Vec3.atCenterOf(CHEST));
        // Each clientTick clears the map before it ticks, so this check sees the last tick: the
        // linked stack held in the nether, where the computer is absent and nothing is drawn.
        assertTrue(outlines.isEmpty());
    }

    @Test
    void creativeTabListsTheLinker() {
        CreativeModeTab tab = ModCreativeTabs.MAIN.get();
        // The tab's display items are only filled after buildContents has run.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        assertTrue(tab.getDisplayItems().iterator().next().is(ModItems.WIRELESS_PERIPHERAL_LINKER.get()));
        assertEquals("CC Wireless Peripheral", tab.getDisplayName().getString());
    }

    /** Sends the held stack to the client as the server would, then ticks the client. */
    private void clientTick(ResourceKey<Level> dimension, ItemStack held, Vec3 camera) {
        // Encoding and then decoding gives the client only what the stack's stream codec carries,
        // the same as a stack synced from the server.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ItemStack.STREAM_CODEC.encode(buffer, held);
        Minecraft minecraft = Minecraft.getInstance();
        // A new ClientLevel and LocalPlayer replace the previous ones on each call, so no state
        // carries over between ticks.
        minecraft.level = new ClientLevel(dimension);
        minecraft.player = new LocalPlayer(minecraft.level, camera);
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.STREAM_CODEC.decode(buffer));
        minecraft.gameRenderer.getMainCamera().setPosition(camera);
        // Clearing happens after setup and just before the tick, so outlines left by earlier ticks
        // cannot satisfy or spoil a later assertion.
        outlines.clear();
        minecraft.tick();
    }
}
