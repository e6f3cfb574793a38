/*
 * Reads and writes the linker's selected-computer state, kept as a LINKER_STATE data component on
 * the item stack. selectComputer stores the computer id, its dimension and position, the full link
 * count and a render snapshot capped at MAX_SYNCED_LINKS. A stack without the component reads as
 * empty, -1 or 0. Both writers report whether the stack really changed, and callers pass that on
 * when marking the inventory.
 */
package dev.taldero.ccwirelessperipheral.item;

import dev.taldero.ccwirelessperipheral.component.LinkRenderData;
import dev.taldero.ccwirelessperipheral.component.LinkerState;
import dev.taldero.ccwirelessperipheral.link.LinkedPeripheral;
import dev.taldero.ccwirelessperipheral.registry.ModDataComponents;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class PeripheralLinkerData {
    private PeripheralLinkerData() {
    }

    public static Optional<LinkerState> state(ItemStack stack) {
        return Optional.ofNullable(stack.get(ModDataComponents.LINKER_STATE.get()));
    }

    /**
     * The stored dimension location is turned back into a Level key. A negative stored computerId
     * would make the SourceReference constructor throw.
     */
    public static Optional<SourceReference> selectedComputer(ItemStack stack) {
        return state(stack).map(value -> new SourceReference(
                value.computerId(),
                ResourceKey.create(Registries.DIMENSION, value.sourceDimension()),
                value.sourcePos()
        ));
    }

    public static int selectedComputerId(ItemStack stack) {
        LinkerState state = stack.get(ModDataComponents.LINKER_STATE.get());
        return state == null ? -1 : state.computerId();
    }

    /**
     * totalLinkCount keeps the full list size even when renderSnapshot is cut to the first
     * MAX_SYNCED_LINKS entries. If the new state equals the stored one, the stack is left alone
     * and false is returned.
     */
    public static boolean selectComputer(ItemStack stack, SourceReference source, List<LinkedPeripheral> links) {
        List<LinkRenderData> renderSnapshot = links.stream()
                .limit(LinkerState.MAX_SYNCED_LINKS)
                .map(LinkRenderData::from)
                .toList();
        LinkerState next = new LinkerState(
                source.computerId(),
                source.dimension().location(),
                source.pos(),
                links.size(),
                renderSnapshot
        );
        LinkerState current = stack.get(ModDataComponents.LINKER_STATE.get());
        if (next.equals(current)) {
            return false;
        }
        stack.set(ModDataComponents.LINKER_STATE.get(), next);
        return true;
    }

    /**
     * Returns false when there was no state to remove.
     */
    public static boolean clearComputer(ItemStack stack) {
        if (stack.get(ModDataComponents.LINKER_STATE.get()) == null) {
            return false;
        }
        stack.remove(ModDataComponents.LINKER_STATE.get());
        return true;
    }

    public static List<LinkRenderData> links(ItemStack stack) {
        LinkerState state = stack.get(ModDataComponents.LINKER_STATE.get());
        return state == null ? List.of() : state.links();
    }

    public static int totalLinkCount(ItemStack stack) {
        LinkerState state = stack.get(ModDataComponents.LINKER_STATE.get());
        return state == null ? 0 : state.totalLinkCount();
    }

    /**
     * Rules: computerId must be zero or more, dimension and pos must be non-null, and pos is
     * stored as an immutable copy.
     */
    public record SourceReference(int computerId, ResourceKey<Level> dimension, BlockPos pos) {
        public SourceReference {
            if (computerId < 0) {
                throw new IllegalArgumentException("computerId must be non-negative");
            }
            dimension = Objects.requireNonNull(dimension, "dimension");
            pos = Objects.requireNonNull(pos, "pos").immutable();
        }
    }

}
