// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity: 27 slots.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(27, ItemStack.EMPTY));

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public int getContainerSize() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    /**
     * Unlike Minecraft's chest, this neither unpacks a loot table nor marks the chest changed.
     */
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }
}
