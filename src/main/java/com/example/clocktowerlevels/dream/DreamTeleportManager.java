/*
 * Moves players into and out of the dream dimension and records in DreamStateStore where to wake
 * them. sendToDream makes sure the owner's dream exists, stores the room target as the wake point,
 * swaps inventories and teleports the player to the owner's spawn. Both wake paths stop arena
 * runs, pause trials and restore the inventory before teleporting out. wakeToAutoroom goes to the
 * room's current target, while returnPlayerToLastSafeLocation uses the stored wake point. Any
 * missing world falls back to server.method_30002(). Leaderboard refreshes after an entry are
 * throttled by one static tick value.
 */
package com.example.clocktowerlevels.dream;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.dream.api.DreamBotcAdapter;
import com.example.clocktowerlevels.dream.arena.NightmareArenaManager;
import com.example.clocktowerlevels.dream.config.DreamWorldConfig;
import com.example.clocktowerlevels.dream.trial.DreamTrialLeaderboard;
import com.example.clocktowerlevels.dream.trial.ParkourTrial;
import com.example.clocktowerlevels.dream.trial.TrialManager;
import com.example.clocktowerlevels.feedback.DelayedTasks;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class DreamTeleportManager {
	public static final class_5321<class_1937> DREAM_WORLD_KEY = class_5321.method_29179(
			class_7924.field_41223,
			class_2960.method_60655("clocktower_levels", "dream")
	);
	/**
	 * Starts far below zero so the first refresh is never throttled.
	 */
	private static long lastDreamLeaderboardRefreshTick = -1000L;

	private DreamTeleportManager() {}

	public static class_3218 dreamWorld(MinecraftServer server) {
		class_3218 world = server.method_3847(DREAM_WORLD_KEY);
		// A null world is returned after the warning, and every caller here aborts or gives up on
		// it.
		if (world == null) {
			ClocktowerLevelsMod.LOGGER.warn(
					"[{}] Dream dimension is missing. Check data/{}/dimension/dream.json",
					"clocktower_levels",
					"clocktower_levels"
			);
		}
		return world;
	}

	public static boolean isInDream(class_3222 player) {
		return player.method_51469().method_27983().equals(DREAM_WORLD_KEY);
	}

	public static boolean sendToDream(class_3222 sleeper, DreamBotcAdapter.AutoroomRef room) {
		MinecraftServer server = sleeper.method_5682();
		if (server == null || room == null) return false;

		class_3218 dream = dreamWorld(server);
		if (dream == null) return false;

		DreamStateStore store = DreamStateStore.get(server);
		DreamStateStore.DreamOwner owner = DreamTemplateManager.ensureGenerated(
				server,
				room.ownerUuid(),
				room.ownerName()
		);

		// A null owner aborts before any player state is written.
		if (owner == null) return false;

		DreamStateStore.DreamPlayerState st = store.getOrCreatePlayerState(sleeper.method_5667());
		st.owner = room.ownerUuid();
		st.ownerName = room.ownerName();
		st.sourceRoomTag = room.roomTag();
		st.sourceDimension = sleeper.method_51469().method_27983().method_29177().toString();
		st.wakeX = room.target().x();
		st.wakeY = room.target().y();
		st.wakeZ = room.target().z();
		st.wakeYaw = room.target().yaw();
		st.wakePitch = room.target().pitch();
		// State is saved before onEnterDream, so the store already marks the player in-dream when
		// inventories are swapped.
		st.inDream = true;
		store.method_80();

		DreamInventoryGuard.onEnterDream(sleeper);

		class_2338 spawn = owner.spawnPos();
		// Adds 0.5 on x and z to land in the centre of the spawn block.
		sleeper.method_48105(
				dream,
				spawn.method_10263() + 0.5,
				spawn.method_10264(),
				spawn.method_10260() + 0.5,
				Set.of(),
				owner.spawnYaw,
				owner.spawnPitch,
				false
		);
		refreshDreamLeaderboardsSoon(server);
		DelayedTasks.runAfter(12, () -> ParkourTrial.resumeIfPaused(sleeper));
		return true;
	}

	private static void refreshDreamLeaderboardsSoon(MinecraftServer server) {
		if (server == null) return;
		long now = server.method_3780();
		// Refreshes are throttled to one batch per 10 ticks; each batch refreshes at 5, 25 and 60
		// ticks. A last tick ahead of now is from an earlier server in this process and throttles
		// nothing.
		if (now - lastDreamLeaderboardRefreshTick < 10L && now >= lastDreamLeaderboardRefreshTick) return;
		// e.g. with a last tick of 100, a call at 105 is skipped and one at 110 runs; a last tick
		// of 500 with now 20 also runs.
		lastDreamLeaderboardRefreshTick = now;

		DelayedTasks.runAfter(5, () -> DreamTrialLeaderboard.refreshDisplays(server));
		DelayedTasks.runAfter(25, () -> DreamTrialLeaderboard.refreshDisplays(server));
		DelayedTasks.runAfter(60, () -> DreamTrialLeaderboard.refreshDisplays(server));
	}

	public static boolean wakeToAutoroom(class_3222 player, DreamBotcAdapter.AutoroomRef room) {
		if (player == null || room == null) return false;

		MinecraftServer server = player.method_5682();
		if (server == null) return false;

		class_5321<class_1937> targetKey = class_5321.method_29179(
				class_7924.field_41223,
				class_2960.method_60654(room.target().dimension())
		);

		class_3218 targetWorld = server.method_3847(targetKey);
		// An unknown dimension id in the room target falls back to server.method_30002().
		if (targetWorld == null) {
			targetWorld = server.method_30002();
		}

		// The arena run, trials and inventory are settled before the teleport, so the restored
		// items arrive with the player.
		NightmareArenaManager.stopActiveRun(player, "Awake", true);
		TrialManager.pauseForDreamExit(player);
		DreamInventoryGuard.onExitDream(player);

		player.method_48105(
				targetWorld,
				room.target().x(),
				room.target().y(),
				room.target().z(),
				Set.of(),
				room.target().yaw(),
				room.target().pitch(),
				false
		);

		DreamStateStore store = DreamStateStore.get(server);
		DreamStateStore.DreamPlayerState st = store.getOrCreatePlayerState(player.method_5667());
		st.inDream = false;
		// Owner and source room are kept after waking so tickStorytellerWake can later start a
		// return timer for this player.
		st.owner = room.ownerUuid();
		st.ownerName = room.ownerName();
		st.sourceRoomTag = room.roomTag();
		st.sourceDimension = room.target().dimension();
		st.wakeX = room.target().x();
		st.wakeY = room.target().y();
		st.wakeZ = room.target().z();
		st.wakeYaw = room.target().yaw();
		st.wakePitch = room.target().pitch();
		store.method_80();

		ClocktowerLevelsNetworking.sendDreamHud(
				player,
				DreamWorldConfig.get().messages.awakeSuddenly,
				80
		);

		return true;
	}

	public static void returnPlayerToLastSafeLocation(class_3222 player) {
		MinecraftServer server = player.method_5682();
		if (server == null) return;

		DreamStateStore store = DreamStateStore.get(server);
		// getPlayerState may return null here, and no state is created for an unknown player.
		DreamStateStore.DreamPlayerState st = store.getPlayerState(player.method_5667());

		NightmareArenaManager.stopActiveRun(player, "Awake", true);
		TrialManager.pauseForDreamExit(player);
		DreamInventoryGuard.onExitDream(player);
		ClocktowerLevelsNetworking.clearDreamEffects(player);

		// Without a recorded source dimension the player is placed at 0.5, 100, 0.5 in
		// server.method_30002().
		if (st == null || st.sourceDimension == null || st.sourceDimension.isBlank()) {
			player.method_48105(
					server.method_30002(),
					0.5,
					100.0,
					0.5,
					Set.of(),
					0.0F,
					0.0F,
					false
			);
			if (st != null) {
				st.inDream = false;
				store.method_80();
			}
			return;
		}

		class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(st.sourceDimension));
		class_3218 world = server.method_3847(key);

		if (world == null) {
			player.method_48105(
					server.method_30002(),
					0.5,
					100.0,
					0.5,
					Set.of(),
					0.0F,
					0.0F,
					false
			);
			// st is non-null here because the null case returned above.
			st.inDream = false;
			store.method_80();
			return;
		}

		player.method_48105(
				world,
				st.wakeX,
				st.wakeY,
				st.wakeZ,
				Set.of(),
				st.wakeYaw,
				st.wakePitch,
				false
		);

		st.inDream = false;
		store.method_80();
	}

	public static int wakeAllForOwner(MinecraftServer server, UUID ownerUuid) {
		int count = 0;

		// One room lookup serves every player; with no autoroom nobody is woken and 0 is returned.
		Optional<DreamBotcAdapter.AutoroomRef> room = DreamBotcAdapter.autoroomByOwner(server, ownerUuid);
		if (room.isEmpty()) return 0;

		for (class_3222 player : server.method_3760().method_14571()) {
			DreamStateStore.DreamPlayerState st = DreamStateStore.get(server).getPlayerState(player.method_5667());

			// Short-circuiting means wakeToAutoroom runs only for in-dream players of this owner,
			// and a player counts only when it returns true.
			if (
					st != null
							&& st.inDream
							&& ownerUuid.equals(st.owner)
							&& wakeToAutoroom(player, room.get())
			) {
				count++;
			}
		}

		return count;
	}
}
