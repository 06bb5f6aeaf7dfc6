package net.minecraft.nbt;

/** Stand-in for Minecraft 26.1's Tag. */
public interface Tag {}
