package net.minecraft.util.datafix;

/** Stand-in for Minecraft 26.1's DataFixTypes: nothing is upgraded here. */
public enum DataFixTypes {}
