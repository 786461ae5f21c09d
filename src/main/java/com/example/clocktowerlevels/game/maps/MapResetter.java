package com.example.clocktowerlevels.game.maps;

import com.example.clocktowerlevels.ClocktowerLevelsMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Pristine-snapshot map reset.
 * <p>
 * Layout (at server root):
 * <pre>
 * pristine-maps/
 *   mansion/   &lt;- snapshot of world/dimensions/clocktower/mansion/
 *   &lt;...&gt;
 * </pre>
 * <p>
 * Reset algorithm:
 * <ol>
 *   <li>Server thread: flush dirty state, then disable saving.</li>
 *   <li>Worker: wipe world/dimensions/clocktower/&lt;mapId&gt;/ with retry-on-{@link IOException}.</li>
 *   <li>Worker: copy pristine-maps/&lt;mapId&gt;/* → world/dimensions/clocktower/&lt;mapId&gt;/.</li>
 *   <li>Caller: re-enable saving via {@link #reEnableSaving(class_3218)}.</li>
 * </ol>
 * <p>
 * <b>Caveat: Minecraft's region file cache.</b> If the dimension had loaded
 * chunks during the wipe, the cached regions may shadow the new pristine
 * files until the server restarts. A hard reset plus restart gives a
 * guaranteed-clean map.
 */
public final class MapResetter {

    private static final int MAX_DELETE_ATTEMPTS = 5;
    private static final long DELETE_RETRY_DELAY_MS = 500L;

    /**
     * Subfolder under the server root that holds all the pristine map
     * snapshots. Each map gets {@code pristine-maps/<pristineFolderName>/}.
     */
    public static final String PRISTINE_ROOT = "pristine-maps";

    private MapResetter() {}

    /**
     * Resets the dim to its pristine snapshot. Returns a future that
     * completes with {@code true} when the on-disk wipe + re-copy is done.
     * Saving stays disabled on the dimension; the caller is responsible for
     * calling {@link #reEnableSaving(class_3218)} after the future completes.
     */
    public static CompletableFuture<Boolean> resetDimension(MinecraftServer server, BotcMap map) {
        class_3218 world = server.method_3847(map.worldKey);
        if (world == null) {
            ClocktowerLevelsMod.LOGGER.warn(
                "[{}] cannot reset {}: dimension not loaded by server. Skipping reset.",
                "clocktower_levels", map.id);
            return CompletableFuture.completedFuture(false);
        }

        // The chunk count is captured before the async work so the worker thread can report the
        // region-cache caveat without touching the world.
        int loadedChunks = world.method_14178().method_14151();
        int playersInDim = 0;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_51469() == world) playersInDim++;
        }
        ClocktowerLevelsMod.LOGGER.info(
            "[{}] resetting dimension {} — {} loaded chunks, {} players in dim",
            "clocktower_levels", map.id, loadedChunks, playersInDim);

        // Flush remaining dirty state, then disable saving so nothing is
        // written over the files while they are being replaced.
        world.method_14176(null, /* flush */ true, /* force */ false);
        // Remembers the prior flag only for the log line; reEnableSaving always sets it back to
        // false regardless.
        boolean savingWasDisabled = world.field_13957;
        world.field_13957 = true;
        ClocktowerLevelsMod.LOGGER.info(
            "[{}] saving disabled on {} (was {})",
            "clocktower_levels", map.id, savingWasDisabled);

        Path serverRoot = server.method_3831();
        Path pristineRoot = serverRoot.resolve(PRISTINE_ROOT).resolve(map.pristineFolderName);
        Path dimensionRoot = resolveDimensionRoot(server, map);

        // File work runs off the server thread; all world access happens above, before this point.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Checked before wiping so a missing snapshot never leaves the live dimension
                // deleted with nothing to copy in.
                if (!Files.isDirectory(pristineRoot)) {
                    ClocktowerLevelsMod.LOGGER.error(
                        "[{}] pristine folder missing: {}. Create it by copying a built map "
                            + "from world/dimensions/clocktower/{}/ into pristine-maps/{}/",
                        "clocktower_levels", pristineRoot, map.id, map.id);
                    // Saving remains disabled on this early return as well, so the caller must
                    // still re-enable it.
                    return false;
                }

                wipeWithRetry(dimensionRoot);
                copyTree(pristineRoot, dimensionRoot);

                ClocktowerLevelsMod.LOGGER.info(
                    "[{}] reset of {} complete (files on disk are pristine)",
                    "clocktower_levels", map.id);
                if (loadedChunks > 0) {
                    ClocktowerLevelsMod.LOGGER.warn(
                        "[{}] {} had {} loaded chunks during wipe — Minecraft's region file cache may shadow the new pristine files until server restart. Use /clevel hardreset <map> + restart for a guaranteed-clean map.",
                        "clocktower_levels", map.id, loadedChunks);
                }
                return true;
            } catch (Exception e) {
                ClocktowerLevelsMod.LOGGER.error(
                    "[{}] reset of {} failed", "clocktower_levels", map.id, e);
                return false;
            }
        });
    }

    /** Re-enables saving on {@code world} (call AFTER {@link #resetDimension} completes). */
    public static void reEnableSaving(class_3218 world) {
        world.field_13957 = false;
        ClocktowerLevelsMod.LOGGER.info(
            "[{}] re-enabled saving on {}", "clocktower_levels",
            world.method_27983().method_29177());
    }

    /**
     * Returns the on-disk folder of the live dimension:
     * <pre>
     * &lt;world&gt;/dimensions/&lt;namespace&gt;/&lt;path&gt;/
     * </pre>
     */
    private static Path resolveDimensionRoot(MinecraftServer server, BotcMap map) {
        Path dimensionsRoot = server.method_27050(class_5218.field_24188).resolve("dimensions");
        return dimensionsRoot
            .resolve(map.worldKey.method_29177().method_12836())
            .resolve(map.worldKey.method_29177().method_12832());
    }

    /**
     * Snapshot a live dimension's files to the pristine folder. Use this
     * to capture a built, unplayed map as the reset template.
     */
    public static CompletableFuture<Boolean> snapshotPristine(MinecraftServer server, BotcMap map) {
        class_3218 world = server.method_3847(map.worldKey);
        // An unloaded dimension is copied as it sits on disk without a flush.
        if (world != null) {
            // Flush dirty state to disk so the live folder is complete
            // before we copy out of it.
            world.method_14176(null, /* flush */ true, /* force */ false);
        }

        Path serverRoot = server.method_3831();
        Path pristineRoot = serverRoot.resolve(PRISTINE_ROOT).resolve(map.pristineFolderName);
        Path dimensionRoot = resolveDimensionRoot(server, map);

        return CompletableFuture.supplyAsync(() -> {
            try {
                if (!Files.isDirectory(dimensionRoot)) {
                    ClocktowerLevelsMod.LOGGER.error(
                        "[{}] cannot snapshot {}: dimension folder doesn't exist yet at {}. "
                            + "Visit the dimension first so the server creates its files.",
                        "clocktower_levels", map.id, dimensionRoot);
                    return false;
                }
                // Wiping first ensures files removed from the live map do not linger in the
                // snapshot.
                wipeWithRetry(pristineRoot);
                Files.createDirectories(pristineRoot);
                copyTree(dimensionRoot, pristineRoot);
                ClocktowerLevelsMod.LOGGER.info(
                    "[{}] snapshotted {} → {}", "clocktower_levels", map.id, pristineRoot);
                return true;
            } catch (Exception e) {
                ClocktowerLevelsMod.LOGGER.error(
                    "[{}] snapshot of {} failed", "clocktower_levels", map.id, e);
                return false;
            }
        });
    }

    /** Deletes {@code target} recursively, retrying up to {@link #MAX_DELETE_ATTEMPTS} times on failure. */
    private static void wipeWithRetry(Path target) throws InterruptedException, IOException {
        // An absent target counts as already wiped, so first-time snapshots succeed.
        if (!Files.exists(target)) return;
        int attempt = 1;
        while (true) {
            try {
                deleteRecursively(target);
                return;
            } catch (IOException e) {
                // With 5 attempts and 500 ms between them, a persistent failure is rethrown after
                // roughly 2 seconds of waiting.
                if (attempt == MAX_DELETE_ATTEMPTS) throw e;
                ClocktowerLevelsMod.LOGGER.warn(
                    "[{}] delete attempt {} failed ({}); retrying in {}ms",
                    "clocktower_levels", attempt, e.getMessage(), DELETE_RETRY_DELAY_MS);
                Thread.sleep(DELETE_RETRY_DELAY_MS);
                attempt++;
            }
        }
    }

    private static void deleteRecursively(Path target) throws IOException {
        try (Stream<Path> walk = Files.walk(target)) {
            // Reverse path order visits children before their parent directory, so each directory
            // is empty when it is deleted.
            walk.sorted(Comparator.reverseOrder())
                .forEach(p -> {
                    try {
                        Files.delete(p);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                });
        } catch (RuntimeException re) {
            // Unwraps the IOException tunnelled out of the lambda so wipeWithRetry can catch and
            // retry it.
            if (re.getCause() instanceof IOException ioe) throw ioe;
            throw re;
        }
    }

    private static void copyTree(Path source, Path target) throws IOException {
        Files.createDirectories(target);
        try (Stream<Path> walk = Files.walk(source)) {
            walk.forEach(src -> {
                try {
                    Path rel = source.relativize(src);
                    // Resolving via toString lets the relative path from one file system be
                    // applied to another.
                    Path dst = target.resolve(rel.toString());
                    // Files.walk yields a directory before its contents, so the destination
                    // directories exist before files are copied into them.
                    if (Files.isDirectory(src)) {
                        Files.createDirectories(dst);
                    } else {
                        // Existing files in the target are overwritten; files absent from the
                        // source are left in place.
                        Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (RuntimeException re) {
            // Unwraps the IOException tunnelled out of the lambda so callers see the checked
            // exception.
            if (re.getCause() instanceof IOException ioe) throw ioe;
            throw re;
        }
    }
}
