// Stand-in for Minecraft 1.20.1's Component: a literal text, or a key translated through en_us.json.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class Component {
    private static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component m_237113_(String text) {
        return new Component(text, false);
    }

    public static Component m_237115_(String key) {
        return new Component(key, true);
    }

    /** Adds the texts of assets/<namespace>/lang/en_us.json, where it exists. */
    public static void loadLanguage(ResourceManager resources, String namespace) {
        try (InputStream in = resources.open(ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json"));
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
        } catch (IOException e) {
            // No texts for this namespace: its keys show as themselves.
        }
    }

    public String getString() {
        return translatable ? LANGUAGE.getOrDefault(text, text) : text;
    }

    /**
     * Gives the displayed text, whereas the game's components print a debug form of their contents
     * and style.
     */
    @Override
    public String toString() {
        return getString();
    }
}
