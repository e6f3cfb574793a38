// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec.codec();
    }

    @SafeVarargs
    private static <O, R> RecordCodecBuilder<O, R> combine(Function<Object[], R> combiner, RecordCodecBuilder<O, ?>... parts) {
        return of(null, new MapCodec<>() {
            @Override
            public <T> R decode(DynamicOps<T> ops, Map<T, T> input) {
                Object[] values = new Object[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    // The first field that fails to decode throws and ends the loop, where
                    // DataFixerUpper's builder gathers field failures into a DataResult error.
                    values[i] = parts[i].codec.decode(ops, input);
                }
                return combiner.apply(values);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> void encode(R input, DynamicOps<T> ops, Map<T, T> prefix) {
                for (RecordCodecBuilder<O, ?> part : parts) {
                    part.encodeFrom((O) input, ops, prefix);
                }
            }
        });
    }

    private <T> void encodeFrom(O input, DynamicOps<T> ops, Map<T, T> prefix) {
        codec.encode(getter.apply(input), ops, prefix);
    }

    @SuppressWarnings("unchecked")
    public static final class Instance<O> {
        public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1,
                RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4,
                RecordCodecBuilder<O, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        public <A, B, R> RecordCodecBuilder<O, R> apply2(BiFunction<A, B, R> func,
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return combine(v -> func.apply((A) v[0], (B) v[1]), a, b);
        }

        public <T1, T2, T3, T4, R> RecordCodecBuilder<O, R> apply4(Function4<T1, T2, T3, T4, R> func,
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return combine(v -> func.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]), t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5, R> RecordCodecBuilder<O, R> apply5(Function5<T1, T2, T3, T4, T5, R> func,
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            return combine(v -> func.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]), t1, t2, t3, t4, t5);
        }
    }
}
