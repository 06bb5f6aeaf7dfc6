package net.minecraft.network.chat;

/** Stand-in for Minecraft 26.1's Component: literal or translated text. */
public interface Component {
    String getString();

    MutableComponent copy();

    static Component empty() { return literal(""); }

    static MutableComponent literal(String text) { return new MutableComponent(text, null); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key, args); }
}
