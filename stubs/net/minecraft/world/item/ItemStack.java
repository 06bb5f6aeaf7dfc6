package net.minecraft.world.item;

/** Stand-in for Minecraft 26.1's ItemStack. */
public record ItemStack(Item getItem) {}
