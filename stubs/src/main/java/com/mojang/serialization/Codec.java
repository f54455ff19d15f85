// Stand-in for Mojang's DataFixerUpper Codec (plain: the option screen keeps it).
package com.mojang.serialization;

import java.util.function.Function;

public class Codec<A> {
    public static final Codec<String> STRING = new Codec<>();

    public <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new Codec<>();
    }
}
