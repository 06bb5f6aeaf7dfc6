package net.minecraft.core;

/** Stand-in for Minecraft 26.1's HolderLookup: no registries are needed. */
public interface HolderLookup {
    interface Provider {}
}
