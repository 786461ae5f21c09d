/*
 * Adds XP to a player's stored data and derives levels by whole division by XP_PER_LEVEL. grant
 * sums a batch of XpGrant entries into a single addition and calls method_80 on the state. Then,
 * only if the player is online, it reports the total with its reasons, refreshes the XP bar and
 * announces any level gained. On a level gain it also pushes the new level to LuckPerms meta.
 */
package com.example.clocktowerlevels.xp;

import com.example.clocktowerlevels.data.PlayerData;
import com.example.clocktowerlevels.data.PlayerDataState;
import com.example.clocktowerlevels.feedback.PlayerFeedback;
import com.example.clocktowerlevels.feedback.XpGrant;
import com.example.clocktowerlevels.integration.LuckPermsPermissionBridge;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Grants XP and turns it into levels: every {@link #XP_PER_LEVEL} XP is one level. */
public final class XpManager {
    public static final long XP_PER_LEVEL = 100L;

    private XpManager() {}

    public static int levelFor(long xp) {
        // Integer division rounds down: 250 XP is level 2, and 99 XP is level 0.
        return (int) (xp / XP_PER_LEVEL);
    }

    public static void grant(MinecraftServer server, UUID uuid, List<XpGrant> grants) {
        // An empty batch changes nothing and sends no message.
        if (grants.isEmpty()) return;
        PlayerDataState state = PlayerDataState.get(server);
        PlayerData data = state.getOrCreate(uuid);
        // The level is taken before adding, so a level-up can be detected afterwards.
        int before = levelFor(data.getXp());
        // Example: grants of 30 and 45 XP give one addition of 75 and one message listing both
        // reasons.
        long total = grants.stream().mapToLong(XpGrant::amount).sum();
        data.addXp(total);
        // State is flagged before the online check, so offline players still receive the XP.
        state.method_80();

        class_3222 player = server.method_3760().method_14602(uuid);
        // Offline players get the XP but no message, no bar update and no LuckPerms sync.
        if (player == null) return;
        String reasons = grants.stream().map(XpGrant::reason).collect(Collectors.joining(", "));
        player.method_7353(class_2561.method_43470("+" + total + " XP").method_27692(class_124.field_1075)
            .method_10852(class_2561.method_43470(" (" + reasons + ")").method_27692(class_124.field_1080)), false);
        PlayerFeedback.syncXpBar(player, data);
        int after = levelFor(data.getXp());
        // Example: 180 XP plus 75 gives 255, going from level 1 to 2. Only one message is sent,
        // naming the final level, even when several levels are crossed.
        if (after > before) {
            player.method_7353(class_2561.method_43470("Level up! You are now level " + after + ".")
                .method_27695(class_124.field_1065, class_124.field_1067), false);
            resyncLuckPerms(server, player);
        }
    }

    /** Pushes the player's level to LuckPerms as meta, when LuckPerms is loaded. */
    public static void resyncLuckPerms(MinecraftServer server, class_3222 player) {
        // Reads the level from stored data, so it reflects any XP already added.
        PlayerData data = PlayerDataState.get(server).getOrCreate(player.method_5667());
        // Stored under the meta key clocktower_level as a decimal string; without LuckPerms the
        // bridge does nothing.
        LuckPermsPermissionBridge.setMeta(player, "clocktower_level", String.valueOf(levelFor(data.getXp())));
    }
}
