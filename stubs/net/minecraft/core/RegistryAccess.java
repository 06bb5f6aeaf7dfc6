package net.minecraft.core;

/** Stand-in for Minecraft 26.1's RegistryAccess (stubs/ is the plain stand-in host). */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
