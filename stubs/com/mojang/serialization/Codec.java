package com.mojang.serialization;

import java.util.function.Function;

/** Stand-in for DataFixerUpper's Codec: a value to and from its saved form. */
public interface Codec<A> {
    /**
     * Unlike DataFixerUpper's Codec, this stub uses no DynamicOps or DataResult and returns the
     * saved object directly.
     */
    Object encode(A value);

    A decode(Object saved);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            public Object encode(A value) { return encoder.apply(value); }
            public A decode(Object saved) { return decoder.apply(saved); }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), saved -> to.apply(decode(saved)));
    }
}
