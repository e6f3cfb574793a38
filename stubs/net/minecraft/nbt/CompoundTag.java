// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public int size() {
        return tags.size();
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /**
     * Type ids are compared exactly, so 99 matches nothing, while Minecraft treats 99 as any
     * numeric tag.
     */
    public boolean contains(String key, int tagType) {
        return tags.containsKey(key) && tags.get(key).getId() == tagType;
    }

    public @Nullable Tag get(String key) {
        return tags.get(key);
    }

    public @Nullable Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag array && array.getAsIntArray().length == 4;
    }

    public UUID getUUID(String key) {
        int[] ints = ((IntArrayTag) tags.get(key)).getAsIntArray();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    /**
     * Only an IntTag is read, so a long, short or byte under the key gives 0, unlike Minecraft,
     * which converts any numeric tag.
     */
    public int getInt(String key) {
        return tags.get(key) instanceof IntTag tag ? tag.getAsInt() : 0;
    }

    public long getLong(String key) {
        return tags.get(key) instanceof LongTag tag ? tag.getAsLong() : 0L;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.getAsString() : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.put(key, value.copy()));
        return copy;
    }

    /**
     * This gives Java's map text, not the SNBT form Minecraft returns.
     */
    @Override
    public String getAsString() {
        return tags.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
