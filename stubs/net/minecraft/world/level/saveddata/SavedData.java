package net.minecraft.world.level.saveddata;

/** Stand-in for Minecraft 26.1's SavedData (stubs/ is the plain stand-in host): kept in memory. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() { dirty = true; }
    public boolean isDirty() { return dirty; }
}
