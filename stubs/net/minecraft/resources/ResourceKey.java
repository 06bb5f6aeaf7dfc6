package net.minecraft.resources;

/** Stand-in for Minecraft 26.1's ResourceKey (stubs/ is the plain stand-in host). */
public record ResourceKey<T>(Identifier identifier) {}
