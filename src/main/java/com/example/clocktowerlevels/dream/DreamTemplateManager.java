package com.example.clocktowerlevels.dream;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.dream.config.DreamWorldConfig;

import com.google.gson.Gson;

import java.util.UUID;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/** Gives each dream owner a copy of the template dream, generated the first time they need one. */
public final class DreamTemplateManager {
    private static final Gson GSON = new Gson();

    private DreamTemplateManager() {}

    public static DreamStateStore.DreamOwner ensureGenerated(MinecraftServer server, UUID ownerUuid, String ownerName) {
        class_3218 dream = DreamTeleportManager.dreamWorld(server);
        if (dream == null) return null;
        DreamStateStore store = DreamStateStore.get(server);
        DreamStateStore.DreamOwner existing = store.owner(ownerUuid);
        if (existing != null) return existing;

        DreamWorldConfig.Template t = DreamWorldConfig.get().template;
        int slot = store.nextSlot();
        int offset = slot * t.slotSpacing;
        String dim = dream.method_27983().method_29177().toString();
        server.method_3734().method_44252(server.method_3739().method_9217().method_9206(4),
            "execute in " + dim + " run clone " + t.minX + " " + t.minY + " " + t.minZ + " "
                + t.maxX + " " + t.maxY + " " + t.maxZ + " " + (t.minX + offset) + " " + t.minY + " " + t.minZ);

        for (DreamStateStore.TrialDefinition template : t.trials) {
            DreamStateStore.TrialDefinition def = GSON.fromJson(GSON.toJson(template), DreamStateStore.TrialDefinition.class);
            def.id = DreamStateStore.baseTrialId(template.id) + "@" + slot;
            for (int[] target : def.targets) target[0] += offset;
            for (DreamStateStore.MovingTargetDefinition m : def.movingTargets) m.x += offset;
            def.startX += offset;
            def.archeryStartX += offset;
            def.fishingStartX += offset;
            def.finishX += offset;
            store.putTrial(def);
        }
        for (DreamWorldConfig.LeaderboardSpot s : t.leaderboards) {
            DreamStateStore.TrialLeaderboardSpot spot = new DreamStateStore.TrialLeaderboardSpot();
            spot.dimension = dim;
            spot.x = s.x + offset;
            spot.y = s.y;
            spot.z = s.z;
            spot.owner = ownerUuid;
            store.putTrialLeaderboardSpot(DreamStateStore.normalizeTrialType(s.type) + ":" + DreamStateStore.baseTrialId(s.trialId) + "@" + slot, spot);
        }

        DreamStateStore.DreamOwner owner = new DreamStateStore.DreamOwner();
        owner.owner = ownerUuid;
        owner.ownerName = ownerName;
        owner.slot = slot;
        owner.offsetX = offset;
        owner.spawnX = t.spawnX + offset;
        owner.spawnY = t.spawnY;
        owner.spawnZ = t.spawnZ;
        owner.spawnYaw = t.spawnYaw;
        owner.spawnPitch = t.spawnPitch;
        store.addOwner(owner);
        ClocktowerLevelsMod.LOGGER.info("[{}] generated dream slot {} for {}", "clocktower_levels", slot, ownerName);
        return owner;
    }
}
