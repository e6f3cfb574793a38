// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.Kind1.
package com.mojang.datafixers.kinds;

public interface Kind1<F extends K1, Mu extends Kind1.Mu> extends App<Mu, F> {
    interface Mu extends K1 {
    }
}
