// Stand-in for NeoForge's net.neoforged.neoforge.common.extensions.ILevelExtension.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jspecify.annotations.Nullable;

public interface ILevelExtension {
    default <T, C extends @Nullable Object> @Nullable T getCapability(
            BlockCapability<T, C> cap,
            BlockPos pos,
            @Nullable BlockState state,
            @Nullable BlockEntity blockEntity,
            C context) {
        return cap.getCapability((Level) this, pos, state, blockEntity, context);
    }
}
