// Stand-in for Minecraft's net.minecraft.nbt.StringTag.
package net.minecraft.nbt;

public record StringTag(String data) implements Tag {
    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data;
    }
}
