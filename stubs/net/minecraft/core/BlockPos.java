package net.minecraft.core;

/** Stand-in for Minecraft 26.1's BlockPos; ordered by y, z, x like Vec3i. */
public record BlockPos(int getX, int getY, int getZ) implements Comparable<BlockPos> {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Packs x and z in 26 bits each and y in 12, as the game does. */
    public long asLong() {
        return ((long) getX & 0x3FFFFFF) << 38 | ((long) getZ & 0x3FFFFFF) << 12 | (getY & 0xFFF);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    @Override
    public int compareTo(BlockPos other) {
        return getY != other.getY ? Integer.compare(getY, other.getY)
                : getZ != other.getZ ? Integer.compare(getZ, other.getZ) : Integer.compare(getX, other.getX);
    }
}
