/*
 * Unlike the game's StreamCodec, this one does not extend StreamEncoder or StreamDecoder.
 */
package net.minecraft.network.codec;

/** Stand-in for Minecraft 26.1's StreamCodec. */
public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    interface StreamEncoder<O, T> {
        void encode(O buffer, T value);
    }

    interface StreamDecoder<I, T> {
        T decode(I buffer);
    }

    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buffer) { return decoder.decode(buffer); }
            public void encode(B buffer, V value) { encoder.encode(buffer, value); }
        };
    }
}
