package net.minecraft.world.level.saveddata;

/** Stand-in for Minecraft 26.1's SavedData: kept in memory. */
public abstract class SavedData {
    public void setDirty() {}
}
