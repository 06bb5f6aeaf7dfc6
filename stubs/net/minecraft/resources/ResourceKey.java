package net.minecraft.resources;

/** Stand-in for Minecraft 26.1's ResourceKey. */
public record ResourceKey<T>(Identifier identifier) {}
