// Stand-in for DataFixerUpper's com.mojang.serialization.Codec.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = of(DynamicOps::createInt, (ops, input) -> ops.getNumberValue(input).getOrThrow().intValue());
    Codec<Long> LONG = of(DynamicOps::createLong, (ops, input) -> ops.getNumberValue(input).getOrThrow().longValue());
    Codec<String> STRING = of(DynamicOps::createString, (ops, input) -> ops.getStringValue(input).getOrThrow());

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    default MapCodec<A> fieldOf(String name) {
        return optionalFieldOf(name, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> A decode(DynamicOps<T> ops, Map<T, T> input) {
                T value = input.get(ops.createString(name));
                if (value == null && defaultValue == null) {
                    // A missing key throws IllegalStateException here, and so does a value that
                    // fails to parse, where DataFixerUpper's field codecs report both as a
                    // DataResult error.
                    throw new IllegalStateException("No key " + name + " in " + input);
                }
                return value == null ? defaultValue : codec.parse(ops, value).getOrThrow();
            }

            @Override
            public <T> void encode(A input, DynamicOps<T> ops, Map<T, T> prefix) {
                if (!Objects.equals(input, defaultValue)) {
                    prefix.put(ops.createString(name), codec.encodeStart(ops, input).getOrThrow());
                }
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of((ops, input) -> encodeStart(ops, from.apply(input)).getOrThrow(),
                (ops, input) -> to.apply(parse(ops, input).getOrThrow()));
    }

    default Codec<List<A>> listOf() {
        return of((ops, input) -> ops.createList(input.stream().map(value -> encodeStart(ops, value).getOrThrow())),
                (ops, input) -> ops.getStream(input).getOrThrow().map(value -> parse(ops, value).getOrThrow()).toList());
    }

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> of(BiFunction<DynamicOps<Object>, A, Object> encoder, BiFunction<DynamicOps<Object>, Object, A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                try {
                    return DataResult.success((T) encoder.apply((DynamicOps<Object>) ops, input));
                } catch (RuntimeException e) {
                    return DataResult.error(e::getMessage);
                }
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                try {
                    return DataResult.success(decoder.apply((DynamicOps<Object>) ops, input));
                } catch (RuntimeException e) {
                    return DataResult.error(e::getMessage);
                }
            }
        };
    }
}
