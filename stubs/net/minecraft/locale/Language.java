package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft 26.1's Language: the loaded mods' en_us.json, and vanilla's two buttons. */
public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>(Map.of("gui.done", "Done", "gui.cancel", "Cancel"));

    public static Language getInstance() { return INSTANCE; }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    public void putAll(Map<String, String> translations) { entries.putAll(translations); }
}
