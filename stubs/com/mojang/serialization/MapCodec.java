// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /**
     * Unlike DataFixerUpper's MapCodec, which works on MapLike and RecordBuilder with DataResult,
     * this stub uses plain maps and reports failure by throwing.
     */
    public abstract <T> A decode(DynamicOps<T> ops, Map<T, T> input);

    public abstract <T> void encode(A input, DynamicOps<T> ops, Map<T, T> prefix);

    public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                try {
                    Map<T, T> map = new LinkedHashMap<>();
                    encode(input, ops, map);
                    return DataResult.success(ops.createMap(map));
                } catch (RuntimeException e) {
                    return DataResult.error(e::getMessage);
                }
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                try {
                    return DataResult.success(decode(ops, ops.getMap(input).getOrThrow()));
                } catch (RuntimeException e) {
                    return DataResult.error(e::getMessage);
                }
            }
        };
    }
}
