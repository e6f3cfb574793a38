// Stand-in for Minecraft's net.minecraft.nbt.LongTag.
package net.minecraft.nbt;

public record LongTag(long data) implements Tag {
    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    public long getAsLong() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        // Gives 5 for 5, where the game's SNBT form adds an L: 5L.
        return String.valueOf(data);
    }
}
