// Stand-in for the host (Fabric loader and API): plain in-process behaviour.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

/** Reads every fabric.mod.json on the class path and runs its main, then client, entrypoints, once per process. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> mods = new HashSet<>();
    private Path configDir = Path.of("config");
    private boolean loaded;

    public static FabricLoader getInstance() { return INSTANCE; }
    /**
     * Only ids from fabric.mod.json files on the class path count here; Fabric also reports
     * built-in mods such as minecraft and java.
     */
    public boolean isModLoaded(String id) { return mods.contains(id); }
    public Path getConfigDir() { return configDir; }

    public void load(Path gameDir) throws Exception {
        if (loaded) return;
        loaded = true;
        configDir = gameDir.resolve("config");
        List<JsonObject> manifests = new ArrayList<>();
        Enumeration<URL> urls = getClass().getClassLoader().getResources("fabric.mod.json");
        while (urls.hasMoreElements()) {
            try (InputStreamReader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject manifest = JsonParser.parseReader(r).getAsJsonObject();
                mods.add(manifest.get("id").getAsString());
                manifests.add(manifest);
            }
        }
        for (JsonObject m : manifests) {
            for (Object e : entrypoints(m, "main")) ((ModInitializer) e).onInitialize();
        }
        for (JsonObject m : manifests) {
            for (Object e : entrypoints(m, "client")) ((ClientModInitializer) e).onInitializeClient();
        }
    }

    private static List<Object> entrypoints(JsonObject manifest, String kind) throws Exception {
        List<Object> out = new ArrayList<>();
        JsonObject all = manifest.getAsJsonObject("entrypoints");
        if (all == null || !all.has(kind)) return out;
        // Each entry must be a plain class name with a no-argument constructor; Fabric also
        // accepts object entries and Class::member references.
        for (var name : all.getAsJsonArray(kind)) out.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
        return out;
    }
}
