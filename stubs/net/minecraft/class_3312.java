// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** UserCache: every profile that has joined. */
public class class_3312 {
    public final Map<UUID, GameProfile> profiles = new HashMap<>();
    public Optional<GameProfile> method_14512(UUID id) { return Optional.ofNullable(profiles.get(id)); }
}
