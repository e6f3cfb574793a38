// Stand-in for Create catnip's net.createmod.catnip.outliner.AABBOutline.
package net.createmod.catnip.outliner;

import net.minecraft.world.phys.AABB;

public class AABBOutline extends Outline {
    private final AABB bb;

    public AABBOutline(AABB bb) {
        this.bb = bb;
    }

    public AABB getBounds() {
        return bb;
    }
}
