package net.minecraft.core.particles;

/** Stand-in for Minecraft 26.1's DustParticleOptions. */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {}
