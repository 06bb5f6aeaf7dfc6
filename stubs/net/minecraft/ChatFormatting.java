package net.minecraft;

/** Stand-in for Minecraft 26.1's ChatFormatting. */
public enum ChatFormatting { RED }
