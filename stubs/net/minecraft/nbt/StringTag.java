// Stand-in for Minecraft's net.minecraft.nbt.StringTag.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = Objects.requireNonNull(data, "Null string not allowed");
    }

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

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof StringTag tag && tag.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return "\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
