// Stand-in for CC:Tweaked's dan200.computercraft.shared.peripheral.generic.GenericPeripheral, with the inventory methods.
package dan200.computercraft.shared.peripheral.generic;

import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.jspecify.annotations.Nullable;

public final class GenericPeripheral implements IPeripheral {
    private final String type;
    private final ChestBlockEntity target;

    public GenericPeripheral(ChestBlockEntity target) {
        this.type = BuiltInRegistries.BLOCK.getKey(target.getBlockState().getBlock()).toString();
        this.target = target;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Set<String> getAdditionalTypes() {
        return Set.of("inventory");
    }

    @Override
    public Object getTarget() {
        return target;
    }

    /**
     * Only size and list exist here; CC:Tweaked's inventory peripheral also offers getItemDetail,
     * getItemLimit, pushItems and pullItems.
     */
    @LuaFunction
    public final int size() {
        return target.getContainerSize();
    }

    @LuaFunction
    public final Map<Integer, Map<String, Object>> list() {
        Map<Integer, Map<String, Object>> result = new LinkedHashMap<>();
        for (int slot = 0; slot < target.getContainerSize(); slot++) {
            ItemStack stack = target.getItem(slot);
            if (!stack.isEmpty()) {
                result.put(slot + 1, Map.of(
                        "name", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
                        "count", stack.getCount()));
            }
        }
        return result;
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        return other instanceof GenericPeripheral generic && generic.target == target && generic.type.equals(type);
    }
}
