package net.fabricmc.loader.impl;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.locale.Language;

/**
 * Stand-in for Fabric Loader: reads every fabric.mod.json on
 * the class path and runs its main entrypoints, then, on a client, its client entrypoints with
 * its assets/ID/lang/en_us.json loaded.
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
                mods.add(read(url).getAsJsonObject());
            }
            for (JsonObject mod : mods)
                for (Object entrypoint : entrypoints(mod, "main")) ((ModInitializer) entrypoint).onInitialize();
            if (!client) return;
            for (JsonObject mod : mods) {
                URL lang = ModLoader.class.getClassLoader().getResource(
                        "assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
                // Minecraft loads lang files through its resource manager; this stub puts each
                // mod's en_us.json straight into Language, before that mod's client entrypoints
                // run.
                if (lang != null) Language.getInstance().putAll(
                        new Gson().fromJson(read(lang), new TypeToken<Map<String, String>>() {}));
                for (Object entrypoint : entrypoints(mod, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load mods", e);
        }
    }

    private static JsonElement read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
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
