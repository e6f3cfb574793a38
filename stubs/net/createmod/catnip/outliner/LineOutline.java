// Stand-in for Create catnip's net.createmod.catnip.outliner.LineOutline.
package net.createmod.catnip.outliner;

import net.minecraft.world.phys.Vec3;

public class LineOutline extends Outline {
    private final Vec3 start;
    private final Vec3 end;

    public LineOutline(Vec3 start, Vec3 end) {
        this.start = start;
        this.end = end;
    }

    public Vec3 getStart() {
        return start;
    }

    public Vec3 getEnd() {
        return end;
    }
}
