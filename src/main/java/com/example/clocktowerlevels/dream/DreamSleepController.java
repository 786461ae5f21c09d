/*
 * Runs the night-time sleep cycle on each server tick while the adapter reports night. It first
 * wakes dreamers whose room owner has a creative storyteller present and starts return timers for
 * woken players still standing in their source room. Next it counts down sleep timers for players
 * inside an autoroom, then counts down the return timers. Both timer kinds live in static maps
 * keyed by player UUID and share two phases: a tired HUD message after a first delay, then a fade
 * and delayed teleport after the tired-to-sleep delay. lastNight tracks the previous tick so
 * onNightEnded runs once when night turns to day.
 */
package com.example.clocktowerlevels.dream;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.dream.api.DreamBotcAdapter;
import com.example.clocktowerlevels.dream.arena.NightmareArenaManager;
import com.example.clocktowerlevels.dream.config.DreamWorldConfig;
import com.example.clocktowerlevels.dream.trial.TrialManager;
import com.example.clocktowerlevels.feedback.DelayedTasks;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class DreamSleepController {
	private DreamSleepController() {}

	/**
	 * Room and owner a player was first seen in, and the tick the count began; warned flips once
	 * the tired message is shown, and since records are immutable each change replaces the map
	 * entry.
	 */
	private record SleepTimer(
			UUID owner,
			String ownerName,
			String roomTag,
			long startTick,
			boolean warned
	) {}

	/**
	 * Timer for a woken player standing in the source room recorded at wake, with the same fields
	 * and replace-on-change rule as SleepTimer.
	 */
	private record ReturnTimer(
			UUID owner,
			String ownerName,
			String roomTag,
			long startTick,
			boolean warned
	) {}

	private static final Map<UUID, SleepTimer> sleepTimers = new HashMap<>();
	private static final Map<UUID, ReturnTimer> returnTimers = new HashMap<>();
	private static final Set<UUID> wasInDream = new HashSet<>();
	/**
	 * Night flag from the previous tick, used to detect the night-to-day edge.
	 */
	private static boolean lastNight = false;

	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(DreamSleepController::tick);
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			UUID uuid = handler.method_32311().method_5667();
			TrialManager.cancelAll(handler.method_32311());
			NightmareArenaManager.stopActiveRun(handler.method_32311(), "Disconnected", true);
			// Trials and any arena run are stopped before the dream inventory is saved, and both
			// timers are dropped so a returning player starts fresh.
			DreamInventoryGuard.saveDreamInventoryOnly(handler.method_32311());
			sleepTimers.remove(uuid);
			returnTimers.remove(uuid);
		});
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			class_3222 player = handler.method_32311();
			DreamStateStore.DreamPlayerState state = DreamStateStore.get(server).getPlayerState(player.method_5667());
			if (state != null && state.inDream) {
				// A player who left while marked in-dream is returned to the stored wake point 20
				// ticks after joining.
				DelayedTasks.runAfter(20, () -> DreamTeleportManager.returnPlayerToLastSafeLocation(player));
			}
		});
	}

	private static void tick(MinecraftServer server) {
		boolean night = DreamBotcAdapter.isNight(server);

		if (!night) {
			// onNightEnded fires only on the first non-night tick after a night tick; later day
			// ticks do nothing.
			if (lastNight) onNightEnded(server);
			lastNight = false;
			return;
		}

		lastNight = true;
		// One tick value from server.method_30002() is shared by all three passes.
		long now = server.method_30002().method_8510();

		// The storyteller pass runs first, so timers it drops are not advanced in the same tick.
		tickStorytellerWake(server, now);
		tickPlayerSleep(server, now);
		tickReturnTimers(server, now);
	}

	private static void tickPlayerSleep(MinecraftServer server, long now) {
		DreamWorldConfig cfg = DreamWorldConfig.get();
		// Seconds become ticks at 20 per second, e.g. sleepDelaySeconds 30 and
		// tiredToSleepDelaySeconds 5 warn at 600 ticks and start the transition at 700.
		int sleepTicks = cfg.sleepDelaySeconds * 20;
		int afterWarnTicks = cfg.tiredToSleepDelaySeconds * 20;

		for (class_3222 player : server.method_3760().method_14571()) {
			UUID id = player.method_5667();

			// A woken player waiting on a return timer is left to that timer.
			if (DreamBotcAdapter.isStoryteller(player) || DreamTeleportManager.isInDream(player) || returnTimers.containsKey(id)) {
				sleepTimers.remove(id);
				continue;
			}

			Optional<DreamBotcAdapter.AutoroomRef> roomOpt = DreamBotcAdapter.currentAutoroom(player);
			if (roomOpt.isEmpty()) {
				// Leaving every autoroom cancels the timer and clears effects only if a timer
				// existed.
				cancelSleep(player);
				continue;
			}

			DreamBotcAdapter.AutoroomRef room = roomOpt.get();
			SleepTimer timer = sleepTimers.get(id);

			// A missing timer, or a room or owner change, restarts the count at now; effects from
			// the old room are cleared and counting resumes on the next tick.
			if (
					timer == null
							|| !timer.roomTag.equals(room.roomTag())
							|| !timer.owner.equals(room.ownerUuid())
			) {
				sleepTimers.put(id, new SleepTimer(
						room.ownerUuid(),
						room.ownerName(),
						room.roomTag(),
						now,
						false
				));
				if (timer != null) ClocktowerLevelsNetworking.clearDreamEffects(player);
				continue;
			}

			long elapsed = now - timer.startTick;

			if (!timer.warned && elapsed >= sleepTicks) {
				ClocktowerLevelsNetworking.sendDreamHud(player, tiredMessage(cfg), tiredHudTicks(cfg));
				sleepTimers.put(id, new SleepTimer(
						timer.owner,
						timer.ownerName,
						timer.roomTag,
						timer.startTick,
						true
				));
			}

			// When afterWarnTicks is 0 the warning and the transition both happen on the same
			// tick.
			if (elapsed >= sleepTicks + afterWarnTicks) {
				sleepTimers.remove(id);
				beginDreamTransition(player, room);
			}
		}
	}

	private static void tickStorytellerWake(MinecraftServer server, long now) {
		// Owners whose autoroom currently holds a creative storyteller; their dreamers are woken
		// and their timers suppressed.
		Set<UUID> ownersWithCreativeStorytellerInside = new HashSet<>();

		for (class_3222 player : server.method_3760().method_14571()) {
			if (!DreamBotcAdapter.isCreativeStoryteller(player)) continue;

			DreamBotcAdapter.currentAutoroom(player).ifPresent(room ->
					ownersWithCreativeStorytellerInside.add(room.ownerUuid())
			);
		}

		for (UUID owner : ownersWithCreativeStorytellerInside) {
			// Woken players get inDream cleared and their source room recorded by wakeToAutoroom,
			// which lets the pass below find them.
			int woken = DreamTeleportManager.wakeAllForOwner(server, owner);

			if (woken > 0) {
				ClocktowerLevelsMod.LOGGER.debug("[{}] woke {} dreamer(s) for {}", "clocktower_levels", woken, owner);
			}

			// Timers for this owner are dropped so a woken player is neither sent back nor falls
			// asleep while the storyteller is present.
			returnTimers.entrySet().removeIf(e -> owner.equals(e.getValue().owner));
			sleepTimers.entrySet().removeIf(e -> owner.equals(e.getValue().owner));
		}

		// Starts return timers for woken, non-storyteller players whose owner has no creative
		// storyteller present.
		for (class_3222 player : server.method_3760().method_14571()) {
			if (DreamTeleportManager.isInDream(player)) {
				returnTimers.remove(player.method_5667());
				continue;
			}
			if (DreamBotcAdapter.isStoryteller(player)) continue;

			DreamStateStore.DreamPlayerState st = DreamStateStore.get(server).getPlayerState(player.method_5667());
			// Only players with a recorded owner and a non-blank source room tag qualify.
			if (st == null || st.owner == null || st.sourceRoomTag == null || st.sourceRoomTag.isBlank()) continue;
			if (ownersWithCreativeStorytellerInside.contains(st.owner)) continue;

			// The source room is matched against the player's tag set from method_5752; a player
			// outside that room loses any return timer.
			if (!player.method_5752().contains(st.sourceRoomTag)) {
				returnTimers.remove(player.method_5667());
				continue;
			}

			// computeIfAbsent keeps the original start tick, so the countdown is not restarted
			// every tick.
			returnTimers.computeIfAbsent(
					player.method_5667(),
					id -> new ReturnTimer(st.owner, st.ownerName, st.sourceRoomTag, now, false)
			);
		}
	}

	private static void tickReturnTimers(MinecraftServer server, long now) {
		DreamWorldConfig cfg = DreamWorldConfig.get();
		int tiredTicks = cfg.postStorytellerSleepDelaySeconds * 20;
		int fadeTicks = cfg.tiredToSleepDelaySeconds * 20;

		// Iterates a snapshot because the loop removes and replaces entries in returnTimers.
		Map<UUID, ReturnTimer> copy = new HashMap<>(returnTimers);

		for (Map.Entry<UUID, ReturnTimer> entry : copy.entrySet()) {
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			if (player == null) {
				returnTimers.remove(entry.getKey());
				continue;
			}

			ReturnTimer timer = entry.getValue();

			if (!player.method_5752().contains(timer.roomTag) || DreamBotcAdapter.isStoryteller(player)) {
				returnTimers.remove(entry.getKey());
				ClocktowerLevelsNetworking.clearDreamEffects(player);
				continue;
			}

			long elapsed = now - timer.startTick;

			// e.g. postStorytellerSleepDelaySeconds 10 and tiredToSleepDelaySeconds 5 give the
			// message at 200 ticks and the transition at 300.
			if (!timer.warned && elapsed >= tiredTicks) {
				ClocktowerLevelsNetworking.sendDreamHud(player, tiredMessage(cfg), tiredHudTicks(cfg));
				returnTimers.put(entry.getKey(), new ReturnTimer(
						timer.owner,
						timer.ownerName,
						timer.roomTag,
						timer.startTick,
						true
				));
			}

			if (elapsed >= tiredTicks + fadeTicks) {
				returnTimers.remove(entry.getKey());

				// If the owner no longer has an autoroom, the timer is dropped and no transition
				// happens.
				DreamBotcAdapter.autoroomByOwner(server, timer.owner).ifPresent(room ->
						beginDreamTransition(player, room)
				);
			}
		}
	}


	private static String tiredMessage(DreamWorldConfig cfg) {
		// Falls back to the default text when the config or message is missing or blank, then
		// appends "..." unless it already ends in three dots or an ellipsis, so "Sleepy" becomes
		// "Sleepy...".
		String message = (cfg != null && cfg.messages != null) ? cfg.messages.tired : "You begin to feel tired...";
		if (message == null || message.isBlank()) message = "You begin to feel tired...";
		String trimmed = message.trim();
		if (trimmed.endsWith("...") || trimmed.endsWith("…")) return message;
		return message + "...";
	}

	private static int tiredHudTicks(DreamWorldConfig cfg) {
		// e.g. a 5 second delay and fade 30 give 100 + 30 = 130 ticks; values of 0 and 10 are
		// raised to floors, giving 20 + 20 = 40.
		int tiredDelay = Math.max(1, cfg.tiredToSleepDelaySeconds) * 20;
		return tiredDelay + Math.max(20, cfg.fadeDurationTicks);
	}

	/**
	 * e.g. 5 seconds and fade 30 give max(160, 140) = 160; 10 seconds and fade 60 give 200 + 60 =
	 * 260.
	 */
	private static int dreamTextHoldTicks(DreamWorldConfig cfg) {
		// Keep the text on the fade overlay until the dimension transition has started.
		return Math.max(160, Math.max(1, cfg.tiredToSleepDelaySeconds) * 20 + Math.max(40, cfg.fadeDurationTicks));
	}

	private static void beginDreamTransition(class_3222 player, DreamBotcAdapter.AutoroomRef room) {
		DreamWorldConfig cfg = DreamWorldConfig.get();

		ClocktowerLevelsNetworking.sendDreamFade(
				player,
				cfg.messages.enteringDreamWorld,
				cfg.fadeDurationTicks,
				dreamTextHoldTicks(cfg)
		);

		// Teleport waits for the fade plus 10 ticks, at least 25, e.g. fade 30 gives 40.
		int teleportDelay = Math.max(25, cfg.fadeDurationTicks + 10);

		DelayedTasks.runAfter(teleportDelay, () -> {
			// Checked again when the task runs, since the player may have been removed or night
			// may have ended during the fade.
			if (player.method_31481() || player.method_5682() == null) return;
			if (!DreamBotcAdapter.isNight(player.method_5682())) return;

			DreamTeleportManager.sendToDream(player, room);
		});
	}

	private static void cancelSleep(class_3222 player) {
		if (sleepTimers.remove(player.method_5667()) != null) {
			ClocktowerLevelsNetworking.clearDreamEffects(player);
		}
	}

	public static void onNightEnded(MinecraftServer server) {
		NightmareArenaManager.onDreamNightEnded(server);
		sleepTimers.clear();
		returnTimers.clear();
		// Woken players are known by their source room; the next night starts with none.
		DreamStateStore.get(server).clearSourceRooms();

		for (class_3222 player : server.method_3760().method_14571()) {
			ClocktowerLevelsNetworking.clearDreamEffects(player);

			// Trials in the dream are paused before the player is returned, which also restores
			// the main inventory through onExitDream.
			if (DreamTeleportManager.isInDream(player)) {
				TrialManager.pauseForDreamExit(player);
				DreamTeleportManager.returnPlayerToLastSafeLocation(player);
			}
		}
	}
}
