package net.minecraft.world.item;

/** Stand-in for Minecraft 26.1's Item: a name. */
public record Item(String name) {}
