// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /**
     * Does nothing here, unlike Minecraft, which syncs changed slots.
     */
    public void broadcastChanges() {
    }
}
