// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.Applicative.
package com.mojang.datafixers.kinds;

import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;

import java.util.function.BiFunction;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> extends Functor<F, Mu> {
    <A, B, R> App<F, R> apply2(BiFunction<A, B, R> func, App<F, A> a, App<F, B> b);

    <T1, T2, T3, T4, R> App<F, R> apply4(Function4<T1, T2, T3, T4, R> func,
            App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4);

    <T1, T2, T3, T4, T5, R> App<F, R> apply5(Function5<T1, T2, T3, T4, T5, R> func,
            App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5);

    interface Mu extends Functor.Mu {
    }
}
