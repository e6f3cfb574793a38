// Stand-in for Minecraft's net.minecraft.world.item.ItemStack.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class ItemStack implements DataComponentHolder {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            ItemStack::encode, ItemStack::decode);

    private final @Nullable Item item;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        // Always the item's default here; Minecraft reads the stack's own max-stack-size
        // component, so a per-stack override changes the limit there but not here.
        return getItem().getDefaultMaxStackSize();
    }

    @Override
    @SuppressWarnings("unchecked")
    public @Nullable <T> T get(DataComponentType<? extends T> type) {
        // Only components set on this stack are found; Minecraft also returns the item's default
        // components.
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public @Nullable <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public @Nullable <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.is(second.getItem()) && (first.isEmpty() && second.isEmpty() || Objects.equals(first.components, second.components));
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public void inventoryTick(Level level, Entity entity, int slotId, boolean isSelected) {
        getItem().inventoryTick(this, level, entity, slotId, isSelected);
    }

    @SuppressWarnings("unchecked")
    private static void encode(RegistryFriendlyByteBuf buffer, ItemStack stack) {
        buffer.writeVarInt(stack.getCount());
        if (stack.isEmpty()) {
            return;
        }
        // The wire format here is the item's name and a name per component, not Minecraft's
        // registry ids and component patch, so buffers from one won't read in the other.
        buffer.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
        Map<DataComponentType<?>, Object> synced = new LinkedHashMap<>(stack.components);
        synced.keySet().removeIf(type -> type.streamCodec() == null);
        buffer.writeVarInt(synced.size());
        for (Map.Entry<DataComponentType<?>, Object> entry : synced.entrySet()) {
            buffer.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey()).toString());
            ((StreamCodec<RegistryFriendlyByteBuf, Object>) entry.getKey().streamCodec()).encode(buffer, entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private static ItemStack decode(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        if (count <= 0) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buffer.readUtf())), count);
        int components = buffer.readVarInt();
        for (int i = 0; i < components; i++) {
            DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(
                    ResourceLocation.parse(buffer.readUtf()));
            stack.set(type, ((StreamCodec<RegistryFriendlyByteBuf, Object>) type.streamCodec()).decode(buffer));
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
