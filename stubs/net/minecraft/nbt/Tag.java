package net.minecraft.nbt;

/** Stand-in for Minecraft 26.1's Tag (stubs/ is the plain stand-in host). */
public interface Tag {}
