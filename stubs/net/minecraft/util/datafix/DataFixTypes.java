package net.minecraft.util.datafix;

/** Stand-in for Minecraft 26.1's DataFixTypes (stubs/ is the plain stand-in host): nothing is upgraded here. */
public enum DataFixTypes {}
