// Stand-in for DataFixerUpper's com.mojang.serialization.Codec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.PrimitiveCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public interface Codec<A> {
    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            DataResult<Number> number = ops.getNumberValue(input);
            return number.result().isPresent() ? DataResult.success(number.getOrThrow().intValue()) : fail(number);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }
    };

    PrimitiveCodec<Long> LONG = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Long> read(DynamicOps<T> ops, T input) {
            DataResult<Number> number = ops.getNumberValue(input);
            return number.result().isPresent() ? DataResult.success(number.getOrThrow().longValue()) : fail(number);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Long value) {
            return ops.createLong(value);
        }
    };

    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    default MapCodec<A> fieldOf(String name) {
        return field(this, name, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return field(this, name, true, defaultValue);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                try {
                    return base.encodeStart(ops, from.apply(input));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> describe(e));
                }
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                try {
                    return DataResult.success(to.apply(base.parse(ops, input).getOrThrow()));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> describe(e));
                }
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                try {
                    List<T> encoded = new ArrayList<>(input.size());
                    for (A value : input) {
                        encoded.add(element.encodeStart(ops, value).getOrThrow());
                    }
                    return DataResult.success(ops.createList(encoded.stream()));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> describe(e));
                }
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                try {
                    List<A> decoded = new ArrayList<>();
                    for (T value : ops.getStream(input).getOrThrow().toList()) {
                        decoded.add(element.parse(ops, value).getOrThrow());
                    }
                    return DataResult.success(List.copyOf(decoded));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> describe(e));
                }
            }
        };
    }

    private static <A> MapCodec<A> field(Codec<A> codec, String name, boolean optional, A defaultValue) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<T, T> input) {
                T value = input.get(ops.createString(name));
                if (value == null) {
                    return optional ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name + " in " + input);
                }
                DataResult<A> result = codec.parse(ops, value);
                return result.result().isPresent() ? result : DataResult.error(() -> name + ": " + describe(result));
            }

            @Override
            public <T> DataResult<Map<T, T>> encode(A input, DynamicOps<T> ops, Map<T, T> prefix) {
                if (optional && Objects.equals(input, defaultValue)) {
                    return DataResult.success(prefix);
                }
                DataResult<T> result = codec.encodeStart(ops, input);
                if (result.result().isEmpty()) {
                    return DataResult.error(() -> name + ": " + describe(result));
                }
                prefix.put(ops.createString(name), result.getOrThrow());
                return DataResult.success(prefix);
            }
        };
    }

    private static <R> DataResult<R> fail(DataResult<?> failed) {
        return DataResult.error(() -> describe(failed));
    }

    private static String describe(DataResult<?> failed) {
        try {
            failed.getOrThrow();
            return "Unknown error";
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
    }

    private static String describe(RuntimeException e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
