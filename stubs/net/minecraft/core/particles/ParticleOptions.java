package net.minecraft.core.particles;

/** Stand-in for Minecraft 26.1's ParticleOptions. */
public interface ParticleOptions {}
