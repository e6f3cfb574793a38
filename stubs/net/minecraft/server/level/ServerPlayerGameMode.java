// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode, with NeoForge's item and break hooks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        UseOnContext context = new UseOnContext(player, hand, hitResult);
        InteractionResult result = stack.getItem().onItemUseFirst(stack, context);
        // Unlike Minecraft, the clicked block never gets to handle the click; only the item's
        // hooks run.
        return result != InteractionResult.PASS || stack.isEmpty() ? result : stack.getItem().useOn(context);
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        return stack.use(level, player, hand).getResult();
    }

    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return false;
        }
        // No drops or block break logic run here, unlike Minecraft.
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
