package net.minecraft.network.chat;

/** Stand-in for Minecraft 26.1's Component (stubs/ is the plain stand-in host): plain text. */
public interface Component {
    String getString();

    static Component literal(String text) { return () -> text; }
}
