// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: uncompressed named-tag binary files.
package net.minecraft.nbt;

import java.io.DataInputStream;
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
            return (CompoundTag) readPayload(type, input);
        }
    }

    /**
     * Only int, long, string, int-array, list and compound payloads are handled; any other tag
     * reaches the compound cast and throws ClassCastException, while Minecraft writes every tag
     * type.
     */
    private static void writePayload(Tag tag, DataOutputStream output) throws IOException {
        if (tag instanceof IntTag value) {
            output.writeInt(value.getAsInt());
        } else if (tag instanceof LongTag value) {
            output.writeLong(value.getAsLong());
        } else if (tag instanceof StringTag value) {
            output.writeUTF(value.getAsString());
        } else if (tag instanceof IntArrayTag value) {
            output.writeInt(value.getAsIntArray().length);
            for (int element : value.getAsIntArray()) {
                output.writeInt(element);
            }
        } else if (tag instanceof ListTag list) {
            output.writeByte(list.getElementType());
            output.writeInt(list.size());
            for (Tag element : list) {
                writePayload(element, output);
            }
        } else {
            CompoundTag compound = (CompoundTag) tag;
            for (String key : compound.getAllKeys()) {
                output.writeByte(compound.get(key).getId());
                output.writeUTF(key);
                writePayload(compound.get(key), output);
            }
            output.writeByte(0);
        }
    }

    private static Tag readPayload(byte type, DataInputStream input) throws IOException {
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
                    compound.put(input.readUTF(), readPayload(next, input));
                }
                return compound;
            // Other type ids are rejected with an IOException, while Minecraft reads every tag
            // type.
            default:
                throw new IOException("Unsupported tag type " + type);
        }
    }
}
