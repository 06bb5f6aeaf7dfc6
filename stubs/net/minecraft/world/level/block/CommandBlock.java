package net.minecraft.world.level.block;

/** Stand-in for Minecraft 26.1's CommandBlock; it does not tick here. */
public class CommandBlock extends Block {}
