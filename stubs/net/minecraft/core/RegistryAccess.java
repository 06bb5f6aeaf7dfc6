package net.minecraft.core;

/** Stand-in for Minecraft 26.1's RegistryAccess. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
