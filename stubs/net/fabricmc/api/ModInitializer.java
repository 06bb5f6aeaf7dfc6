package net.fabricmc.api;

/** Stand-in for Fabric Loader's ModInitializer (stubs/ is the plain stand-in host). */
public interface ModInitializer {
    void onInitialize();
}
