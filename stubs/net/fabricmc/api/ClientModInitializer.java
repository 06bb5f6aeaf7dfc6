package net.fabricmc.api;

/** Stand-in for Fabric Loader's ClientModInitializer (stubs/ is the plain stand-in host). */
public interface ClientModInitializer {
    void onInitializeClient();
}
