// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> field;
    private final List<RecordCodecBuilder<O, ?>> parts;
    private final Function<Object[], F> combiner;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> field,
            List<RecordCodecBuilder<O, ?>> parts, Function<Object[], F> combiner) {
        this.getter = getter;
        this.field = field;
        this.parts = parts;
        this.combiner = combiner;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec, List.of(), null);
    }

    public static <O> Codec<O> create(
            Function<RecordCodecBuilder.Instance<O>, ? extends App<RecordCodecBuilder.Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, O input) {
                try {
                    Map<T, T> map = new LinkedHashMap<>();
                    record.encodeFields(input, ops, map);
                    return DataResult.success(ops.createMap(map));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }

            @Override
            public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                try {
                    return DataResult.success(record.decodeFields(ops, ops.getMap(input).getOrThrow()));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    private <T> void encodeFields(O input, DynamicOps<T> ops, Map<T, T> out) {
        if (field != null) {
            field.encode(getter.apply(input), ops, out).getOrThrow();
            return;
        }
        for (RecordCodecBuilder<O, ?> part : parts) {
            part.encodeFields(input, ops, out);
        }
    }

    private <T> F decodeFields(DynamicOps<T> ops, Map<T, T> input) {
        if (field != null) {
            return field.decode(ops, input).getOrThrow();
        }
        Object[] values = new Object[parts.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = parts.get(i).decodeFields(ops, input);
        }
        return combiner.apply(values);
    }

    private static <O, R> RecordCodecBuilder<O, R> combine(List<RecordCodecBuilder<O, ?>> parts,
            Function<Object[], R> combiner) {
        Function<O, R> getter = object -> combiner.apply(parts.stream().map(part -> part.getter.apply(object)).toArray());
        return new RecordCodecBuilder<>(getter, null, parts, combiner);
    }

    public static final class Mu<O> implements K1 {
    }

    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3, T4> Products.P4<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4,
                App<RecordCodecBuilder.Mu<O>, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super T, ? extends R> func,
                App<RecordCodecBuilder.Mu<O>, T> ts) {
            return combine(List.of(unbox(ts)), v -> func.apply((T) v[0]));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <A, B, R> App<RecordCodecBuilder.Mu<O>, R> apply2(BiFunction<A, B, R> func,
                App<RecordCodecBuilder.Mu<O>, A> a, App<RecordCodecBuilder.Mu<O>, B> b) {
            return combine(List.of(unbox(a), unbox(b)), v -> func.apply((A) v[0], (B) v[1]));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T1, T2, T3, T4, R> App<RecordCodecBuilder.Mu<O>, R> apply4(Function4<T1, T2, T3, T4, R> func,
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4) {
            return combine(List.of(unbox(t1), unbox(t2), unbox(t3), unbox(t4)),
                    v -> func.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T1, T2, T3, T4, T5, R> App<RecordCodecBuilder.Mu<O>, R> apply5(
                Function5<T1, T2, T3, T4, T5, R> func,
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4,
                App<RecordCodecBuilder.Mu<O>, T5> t5) {
            return combine(List.of(unbox(t1), unbox(t2), unbox(t3), unbox(t4), unbox(t5)),
                    v -> func.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }

        public static final class Mu<O> implements Applicative.Mu {
        }
    }
}
