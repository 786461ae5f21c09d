// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** PersistentStateManager: loads saved data from data/<key>.dat on first use, writes all of it on save. */
public class class_26 {
    private final Path dir;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path dir) { this.dir = dir; }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String key) {
        class_18 state = loaded.get(key);
        if (state == null) {
            Path file = dir.resolve(key + ".dat");
            if (Files.exists(file)) {
                try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                    // Files hold Java-serialized compounds, not the game's compressed NBT, and the
                    // deserializer gets no registry lookup.
                    state = type.deserializer().apply((class_2487) in.readObject(), null);
                } catch (IOException | ClassNotFoundException e) {
                    throw new UncheckedIOException(new IOException("cannot read " + file, e));
                }
            } else {
                state = type.constructor().get();
            }
            loaded.put(key, state);
        }
        return (T) state;
    }

    public void save() {
        try {
            Files.createDirectories(dir);
            // Every loaded state is written, dirty or not; the game saves only dirty states.
            for (Map.Entry<String, class_18> e : loaded.entrySet()) {
                try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(dir.resolve(e.getKey() + ".dat")))) {
                    out.writeObject(e.getValue().method_75(new class_2487(), null));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
