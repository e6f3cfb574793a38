// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.BlockCapability: asks the providers registered per block.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class BlockCapability<T, C extends @Nullable Object> {
    private final ResourceLocation name;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name) {
        this.name = name;
    }

    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        // Each call makes a new instance, while NeoForge returns the same capability for the same
        // name, type and context.
        return new BlockCapability<>(name);
    }

    public ResourceLocation name() {
        return name;
    }

    public void registerBlock(IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) {
            providers.computeIfAbsent(block, key -> new ArrayList<>()).add(provider);
        }
    }

    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        BlockState actual = state == null ? level.getBlockState(pos) : state;
        BlockEntity entity = blockEntity == null ? level.getBlockEntity(pos) : blockEntity;
        for (IBlockCapabilityProvider<T, C> provider : providers.getOrDefault(actual.getBlock(), List.of())) {
            T result = provider.getCapability(level, pos, actual, entity, context);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
