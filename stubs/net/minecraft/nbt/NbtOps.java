// Stand-in for Minecraft's net.minecraft.nbt.NbtOps.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        ListTag list = new ListTag();
        input.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag compound = new CompoundTag();
        map.forEach((key, value) -> compound.put(key.getAsString(), value));
        return compound;
    }

    /**
     * Only int and long tags count as numbers, while Minecraft's NbtOps accepts every numeric tag,
     * such as byte, short, float and double.
     */
    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof IntTag tag ? DataResult.success(tag.getAsInt())
                : input instanceof LongTag tag ? DataResult.success(tag.getAsLong())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag tag ? DataResult.success(tag.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    /**
     * An int array is not streamed as a list here, though Minecraft's NbtOps streams array tags
     * too.
     */
    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag tag ? DataResult.success(tag.stream())
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<Tag, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag tag)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        Map<Tag, Tag> map = new LinkedHashMap<>();
        tag.getAllKeys().forEach(key -> map.put(StringTag.valueOf(key), tag.get(key)));
        return DataResult.success(map);
    }
}
