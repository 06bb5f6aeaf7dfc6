package net.minecraft.world.level.block;

/** Stand-in for Minecraft 26.1's CommandBlock (stubs/ is the plain stand-in host); it does not tick here. */
public class CommandBlock extends Block {}
