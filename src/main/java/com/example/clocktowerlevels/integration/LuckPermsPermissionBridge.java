package com.example.clocktowerlevels.integration;

import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.MetaNode;
import net.minecraft.class_3222;

/** Permissions and meta through LuckPerms when it is loaded; without it, permission level 2. */
public final class LuckPermsPermissionBridge {
    private LuckPermsPermissionBridge() {}

    private static boolean luckPermsLoaded() {
        // Checked on every call, not cached.
        return FabricLoader.getInstance().isModLoaded("luckperms");
    }

    public static boolean has(class_3222 player, String permission) {
        if (luckPermsLoaded()) {
            // null means LuckPerms has no loaded user, so the level check applies. An unset
            // permission yields false here, so it does not fall back to that check.
            Boolean answer = LuckPermsAccess.check(player.method_5667(), permission);
            if (answer != null) return answer;
        }
        // Passes only for players with permission level 2 or higher.
        return player.method_64475(2);
    }

    /** Replaces the player's meta value for {@code key}; does nothing without LuckPerms. */
    public static void setMeta(class_3222 player, String key, String value) {
        if (luckPermsLoaded()) LuckPermsAccess.setMeta(player.method_5667(), key, value);
    }

    /** The only class that touches the LuckPerms API, so it is loaded only when LuckPerms is. */
    private static final class LuckPermsAccess {
        static Boolean check(UUID uuid, String permission) {
            User user = LuckPermsProvider.get().getUserManager().getUser(uuid);
            return user == null ? null : user.getCachedData().getPermissionData().checkPermission(permission).asBoolean();
        }

        static void setMeta(UUID uuid, String key, String value) {
            // modifyUser applies and saves the change asynchronously, so it may land after this
            // method returns.
            LuckPermsProvider.get().getUserManager().modifyUser(uuid, user -> {
                // Removing every meta node for the key first leaves the user with exactly one
                // value for it.
                user.data().clear(NodeType.META.predicate(node -> node.getMetaKey().equals(key)));
                user.data().add(MetaNode.builder(key, value).build());
            });
        }
    }
}
