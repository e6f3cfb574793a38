/*
 * Each client tick, this draws outlines for a linker held in either hand whose selected computer
 * is in the current dimension. It outlines that computer, outlines the linked face of every target
 * in the same dimension, and draws a wire from the computer to each target. The selection and the
 * links are read from the item stack through PeripheralLinkerData. Each shape is shown under a
 * fixed key built from ids, so calling this every tick refreshes the same outline instead of
 * adding new ones.
 */
package dev.taldero.ccwirelessperipheral.client;

import dev.taldero.ccwirelessperipheral.component.LinkRenderData;
import dev.taldero.ccwirelessperipheral.item.PeripheralLinkerData;
import dev.taldero.ccwirelessperipheral.registry.ModItems;
import dev.taldero.ccwirelessperipheral.util.BlockFace;
import dev.taldero.ccwirelessperipheral.util.FaceOutlines;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LinkOverlayRenderer {
  private static final int COLOR_COMPUTER = 0x00BFFF;
  private static final int COLOR_TARGET = 0x30FF50;
  private static final int COLOR_WIRE = 0xFF2020;
  private static final float LINE_WIDTH = 1.0f / 16.0f;

  private LinkOverlayRenderer() {
  }

  public static void tick() {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.player == null || minecraft.level == null) {
      return;
    }

    ItemStack linker = heldLinker(minecraft);
    if (linker.isEmpty()) {
      return;
    }

    var source = PeripheralLinkerData.selectedComputer(linker);
    if (source.isEmpty()) {
      return;
    }

    // The source dimension is compared as a level key, while link dimensions in the loop below are
    // compared with that key's location instead.
    if (!source.get().dimension().equals(minecraft.level.dimension())) {
      return;
    }

    Vec3 computerCenter = Vec3.atCenterOf(source.get().pos());
    Vec3 cameraPosition = minecraft.gameRenderer.getMainCamera().getPosition();

    Outliner.getInstance()
        .showAABB(
            Pair.of("ccwpComputer", source.get().computerId()),
            new AABB(source.get().pos()))
        .colored(COLOR_COMPUTER)
        .lineWidth(LINE_WIDTH);

    for (LinkRenderData link : PeripheralLinkerData.links(linker)) {
      if (!link.dimension().equals(minecraft.level.dimension().location())) {
        continue;
      }

      drawConnection(source.get().computerId(), computerCenter, cameraPosition, link);
    }
  }

  /**
   * The main hand is checked first, so it wins when both hands hold a linker.
   */
  private static ItemStack heldLinker(final Minecraft minecraft) {
    ItemStack main = minecraft.player.getMainHandItem();
    if (main.is(ModItems.WIRELESS_PERIPHERAL_LINKER.get())) {
      return main;
    }

    ItemStack offhand = minecraft.player.getOffhandItem();
    if (offhand.is(ModItems.WIRELESS_PERIPHERAL_LINKER.get())) {
      return offhand;
    }

    return ItemStack.EMPTY;
  }

  private static void drawConnection(
      final int computerId,
      final Vec3 computerCenter,
      final Vec3 cameraPosition,
      final LinkRenderData link) {
    BlockPos targetPos = link.pos();
    Direction side = link.side();
    Vec3 targetCenter = faceCenter(targetPos, side);

    Outliner.getInstance()
        .showAABB(
            Pair.of("ccwpFace", BlockFace.of(targetPos, side)),
            FaceOutlines.getOutline(side).move(targetPos))
        .colored(COLOR_TARGET)
        .lineWidth(LINE_WIDTH);

    Vec3 start = computerCenter;
    Vec3 end = targetCenter;
    // Whichever endpoint is nearer the camera becomes the line's start; for example, standing
    // beside the target makes the wire run from target to computer.
    if (targetCenter.distanceToSqr(cameraPosition) < computerCenter.distanceToSqr(cameraPosition)) {
      start = targetCenter;
      end = computerCenter;
    }

    Outliner.getInstance()
        .showLine(
            Pair.of("ccwpWire", Pair.of(computerId, link.id())),
            start,
            end)
        .colored(COLOR_WIRE)
        .lineWidth(LINE_WIDTH);
  }

  /**
   * Offsets the block centre by half the face normal: pos (0,0,0) with UP gives
   * (0.5,0.5,0.5)+(0,0.5,0) = (0.5,1,0.5), the middle of the top face.
   */
  private static Vec3 faceCenter(final BlockPos pos, final Direction side) {
    return Vec3.atCenterOf(pos)
        .add(Vec3.atLowerCornerOf(side.getNormal()).scale(0.5));
  }
}
