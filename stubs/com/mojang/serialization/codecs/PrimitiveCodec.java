// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.PrimitiveCodec.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        if (input == null) {
            return DataResult.error(() -> "Cannot encode null value");
        }
        try {
            return DataResult.success(write(ops, input));
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }

    @Override
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        if (input == null) {
            return DataResult.error(() -> "Cannot decode null input");
        }
        try {
            return read(ops, input);
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }
}
