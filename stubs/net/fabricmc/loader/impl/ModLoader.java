package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

/**
 * Stand-in for Fabric Loader (stubs/ is the plain stand-in host): reads every fabric.mod.json on
 * the class path and runs its main entrypoints, then, on a client, its client entrypoints.
 */
public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {}

    public static synchronized void load(boolean client) {
        if (loaded) return;
        loaded = true;
        try {
            List<JsonObject> mods = new ArrayList<>();
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
            for (JsonObject mod : mods)
                for (Object entrypoint : entrypoints(mod, "main")) ((ModInitializer) entrypoint).onInitialize();
            if (client) for (JsonObject mod : mods)
                for (Object entrypoint : entrypoints(mod, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load mods", e);
        }
    }

    private static List<Object> entrypoints(JsonObject mod, String name) throws ReflectiveOperationException {
        List<Object> result = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(name))
            for (JsonElement className : entrypoints.getAsJsonArray(name))
                result.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
        return result;
    }
}
