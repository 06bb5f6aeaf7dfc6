package net.minecraft.core;

/** Stand-in for Minecraft 26.1's HolderLookup (stubs/ is the plain stand-in host): no registries are needed. */
public interface HolderLookup {
    interface Provider {}
}
