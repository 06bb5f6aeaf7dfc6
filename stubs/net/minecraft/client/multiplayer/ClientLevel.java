package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 26.1's ClientLevel: particles are recorded. */
public class ClientLevel extends Level {
    public record Particle(ParticleOptions options, double x, double y, double z) {}

    public final List<Particle> particles = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) { super(dimension); }

    /**
     * Velocities are dropped and nothing is spawned; only the type and position are kept.
     */
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(options, x, y, z));
    }
}
