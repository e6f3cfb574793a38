// Stand-in for Create catnip's net.createmod.catnip.outliner.Outliner: records what it was asked to show, by slot.
package net.createmod.catnip.outliner;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();

    /**
     * Outlines here stay until their slot is reused, while Create drops one that is not shown
     * again.
     */
    private final Map<Object, Outline> outlines = new LinkedHashMap<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public Outline.OutlineParams showAABB(Object slot, AABB bb) {
        return put(slot, new AABBOutline(bb));
    }

    public Outline.OutlineParams showLine(Object slot, Vec3 start, Vec3 end) {
        return put(slot, new LineOutline(start, end));
    }

    public Map<Object, Outline> getOutlines() {
        return outlines;
    }

    private Outline.OutlineParams put(Object slot, Outline outline) {
        outlines.put(slot, outline);
        return outline.getParams();
    }
}
