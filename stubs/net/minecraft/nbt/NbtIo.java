// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: uncompressed named-tag binary files.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream output = new DataOutputStream(Files.newOutputStream(path))) {
            output.writeByte(Tag.TAG_COMPOUND);
            output.writeUTF("");
            writePayload(tag, output);
        }
    }

    public static CompoundTag read(Path path) throws IOException {
        try (DataInputStream input = new DataInputStream(Files.newInputStream(path))) {
            byte type = input.readByte();
            input.readUTF();
            if (type != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound tag");
            }
            return (CompoundTag) readPayload(type, input);
        }
    }

    private static void writePayload(Tag tag, DataOutput output) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_INT -> output.writeInt(((IntTag) tag).getAsInt());
            case Tag.TAG_LONG -> output.writeLong(((LongTag) tag).getAsLong());
            case Tag.TAG_STRING -> output.writeUTF(tag.getAsString());
            case Tag.TAG_INT_ARRAY -> {
                int[] values = ((IntArrayTag) tag).getAsIntArray();
                output.writeInt(values.length);
                for (int value : values) {
                    output.writeInt(value);
                }
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                output.writeByte(list.getElementType());
                output.writeInt(list.size());
                for (Tag element : list) {
                    writePayload(element, output);
                }
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.getAllKeys()) {
                    Tag element = compound.get(key);
                    output.writeByte(element.getId());
                    output.writeUTF(key);
                    writePayload(element, output);
                }
                output.writeByte(0);
            }
            default -> throw new IOException("Unsupported tag type " + tag.getId());
        }
    }

    private static Tag readPayload(byte type, DataInput input) throws IOException {
        switch (type) {
            case Tag.TAG_INT:
                return IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(input.readLong());
            case Tag.TAG_STRING:
                return StringTag.valueOf(input.readUTF());
            case Tag.TAG_INT_ARRAY:
                int[] values = new int[input.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = input.readInt();
                }
                return new IntArrayTag(values);
            case Tag.TAG_LIST:
                byte elementType = input.readByte();
                ListTag list = new ListTag();
                for (int i = input.readInt(); i > 0; i--) {
                    list.add(readPayload(elementType, input));
                }
                return list;
            case Tag.TAG_COMPOUND:
                CompoundTag compound = new CompoundTag();
                for (byte next = input.readByte(); next != 0; next = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(next, input));
                }
                return compound;
            default:
                throw new IOException("Unsupported tag type " + type);
        }
    }
}
