/*
 * Runs after Sable's moveBlocks has relocated a set of blocks and maps each old position to its
 * transformed new position. It then hands that map, together with the origin and resulting levels,
 * to WirelessPeripheralManager.handleAssemblyMove. For each computer ID the manager reports as
 * changed, it calls LinkerInventorySynchronizer for every player on the resulting level's server.
 */
package dev.taldero.ccwirelessperipheral.mixin;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.taldero.ccwirelessperipheral.item.LinkerInventorySynchronizer;
import dev.taldero.ccwirelessperipheral.link.WirelessPeripheralManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SubLevelAssemblyHelper.class, remap = false)
public abstract class MixinSubLevelAssemblyHelper {
    @Inject(
        method = "moveBlocks(Lnet/minecraft/server/level/ServerLevel;"
                + "Ldev/ryanhcode/sable/api/SubLevelAssemblyHelper$AssemblyTransform;"
                + "Ljava/lang/Iterable;)V",
        at = @At("RETURN")
    )
    private static void ccwirelessperipheral$remapAfterSableMove(
        ServerLevel originLevel,
        SubLevelAssemblyHelper.AssemblyTransform transform,
        Iterable<BlockPos> movedBlocks,
        CallbackInfo ci
    ) {
        ServerLevel resultingLevel = transform.getLevel();
        // A LinkedHashMap keeps the order of movedBlocks. immutable() ensures that keys and values
        // cannot change afterwards, even if the iterable or the transform hands out mutable
        // positions.
        Map<BlockPos, BlockPos> movedPositions = new LinkedHashMap<>();
        for (BlockPos oldPos : movedBlocks) {
            movedPositions.put(oldPos.immutable(), transform.apply(oldPos).immutable());
        }

        List<Integer> changedComputers = WirelessPeripheralManager.handleAssemblyMove(
            originLevel,
            resultingLevel,
            movedPositions
        );
        // No changed computers means no player inventories need syncing.
        if (changedComputers.isEmpty()) {
            return;
        }

        // Players are the outer loop, so with 2 players and 3 changed computers the sync runs 6
        // times.
        for (ServerPlayer player : resultingLevel.getServer().getPlayerList().getPlayers()) {
            for (int computerId : changedComputers) {
                LinkerInventorySynchronizer.syncSelectedComputerFromInventory(
                    player,
                    computerId,
                    resultingLevel.getServer()
                );
            }
        }
    }
}
