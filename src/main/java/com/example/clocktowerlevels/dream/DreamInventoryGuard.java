/*
 * Swaps a player's inventory between a saved main copy and a saved dream copy as they enter and
 * leave the dream, keeping both lists in the player's DreamStateStore state. On entry the main
 * inventory is captured, the stored dream inventory is loaded and a script book is handed out. On
 * exit the current contents become the dream inventory and the saved main one is restored. When
 * carryover prevention is off, exit instead strips items whose name contains the dream marker.
 * Every load goes through readInventory, which closes the open screen and clears the cursor stack
 * first.
 */
package com.example.clocktowerlevels.dream;

import com.example.clocktowerlevels.dream.config.DreamWorldConfig;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class DreamInventoryGuard {
	public static final String DREAM_ITEM_MARKER = "[Dream]";

	private DreamInventoryGuard() {}

	public static void onEnterDream(class_3222 player) {
		if (!DreamWorldConfig.get().dreamWorld.preventItemCarryover) return;

		MinecraftServer server = player.method_5682();
		if (server == null) return;

		DreamStateStore store = DreamStateStore.get(server);
		DreamStateStore.DreamPlayerState state = store.getOrCreatePlayerState(player.method_5667());

		// If a second entry happens without an exit in between, this flag keeps the first saved
		// main inventory from being overwritten with dream contents.
		if (!state.mainInventorySaved) {
			state.mainInventory = writeInventory(player);
			state.mainInventorySaved = true;
		}

		// Loads a fresh list built by copyList rather than the stored list itself; with no stored
		// dream inventory the player starts the dream empty.
		readInventory(player, copyList(state.dreamInventory));

		store.method_80();
		giveCurrentScriptBook(player);
	}

	public static void onExitDream(class_3222 player) {
		MinecraftServer server = player.method_5682();
		if (server == null) return;

		DreamStateStore store = DreamStateStore.get(server);
		DreamStateStore.DreamPlayerState state = store.getOrCreatePlayerState(player.method_5667());

		if (DreamWorldConfig.get().dreamWorld.preventItemCarryover) {
			// The dream inventory is saved on every exit in this mode, even when no main inventory
			// was saved.
			state.dreamInventory = writeInventory(player);

			if (state.mainInventorySaved) {
				readInventory(player, copyList(state.mainInventory));
				// Clearing the saved main copy lets the next entry capture whatever the player
				// holds at that time.
				state.mainInventory = new class_2499();
				state.mainInventorySaved = false;
			}
		} else if (DreamWorldConfig.get().dreamWorld.clearTrialItemsOnExit) {
			clearDreamItems(player);
		}

		store.method_80();
	}

	public static void saveDreamInventoryOnly(class_3222 player) {
		MinecraftServer server = player.method_5682();
		// Only the dream copy is written, and only while the player is in the dream dimension; the
		// saved main inventory stays in place so a later onExitDream can restore it.
		if (server == null || !DreamTeleportManager.isInDream(player)) return;

		DreamStateStore store = DreamStateStore.get(server);
		DreamStateStore.DreamPlayerState state = store.getOrCreatePlayerState(player.method_5667());
		state.dreamInventory = writeInventory(player);
		store.method_80();
	}

	public static void clearDreamItems(class_3222 player) {
		class_1661 inv = player.method_31548();

		// Empties every slot the inventory reports whose stack isDreamItem accepts, e.g. a stack
		// named "Key [Dream]" is cleared but one named "Dream Key" is not.
		for (int i = 0; i < inv.method_5439(); i++) {
			class_1799 stack = inv.method_5438(i);
			if (isDreamItem(stack)) {
				inv.method_5447(i, class_1799.field_8037);
			}
		}

		player.field_7498.method_7623();
	}

	public static boolean isDreamItem(class_1799 stack) {
		// Null and empty stacks count as non-dream, and any exception while reading the name also
		// gives false, so callers' slot loops keep going.
		if (stack == null || stack.method_7960()) return false;

		try {
			String name = stack.method_7964().getString();
			return name.contains(DREAM_ITEM_MARKER);
		} catch (Throwable ignored) {
			return false;
		}
	}

	private static class_2499 writeInventory(class_3222 player) {
		class_2499 list = new class_2499();
		player.method_31548().method_7384(list);
		return list;
	}

	private static void readInventory(class_3222 player, class_2499 list) {
		prepareInventorySwap(player);

		class_1661 inv = player.method_31548();
		// Every slot is emptied before the list is read in, so slots missing from the list end up
		// empty instead of keeping old items.
		for (int i = 0; i < inv.method_5439(); i++) inv.method_5447(i, class_1799.field_8037);
		inv.method_7397(list == null ? new class_2499() : list);
		player.field_7498.method_7623();
	}

	private static void prepareInventorySwap(class_3222 player) {
		// Close any open screen and clear the cursor stack before the inventory is replaced.
		try {
			player.method_7346();
		} catch (Throwable ignored) {
		}

		try {
			player.field_7512.method_34254(class_1799.field_8037);
		} catch (Throwable ignored) {
		}
	}

	private static class_2499 copyList(class_2499 source) {
		class_2499 copy = new class_2499();
		if (source == null) return copy;

		for (class_2520 element : source) copy.add(element.method_10707());
		return copy;
	}

	private static void giveCurrentScriptBook(class_3222 player) {
		MinecraftServer server = player.method_5682();
		if (server == null) return;

		// Drop books that are not dream items before handing out the current script book.
		removeOldNonDreamBooks(player);

		// When removing old books leaves no empty slot, no book is handed out.
		if (!hasEmptySlot(player)) return;

		// The player's profile name is spliced into an execute command that runs the
		// give-script-book function as and at that player.
		String name = player.method_7334().getName();
		server.method_3734().method_44252(
				server.method_3739().method_9217().method_9206(4),
				"execute as " + name + " at " + name + " run function clock:give-script-book"
		);
	}

	private static void removeOldNonDreamBooks(class_3222 player) {
		class_1661 inv = player.method_31548();

		for (int i = 0; i < inv.method_5439(); i++) {
			class_1799 stack = inv.method_5438(i);
			// Books carrying the dream marker are kept; only the three listed item types without
			// the marker are cleared.
			if (stack == null || stack.method_7960() || isDreamItem(stack)) continue;

			if (
					stack.method_31574(class_1802.field_8360)
							|| stack.method_31574(class_1802.field_8674)
							|| stack.method_31574(class_1802.field_8529)
			) {
				inv.method_5447(i, class_1799.field_8037);
			}
		}

		player.field_7498.method_7623();
	}

	private static boolean hasEmptySlot(class_3222 player) {
		class_1661 inv = player.method_31548();

		for (int i = 0; i < inv.method_5439(); i++) {
			// Any slot the inventory reports counts, so the first empty stack anywhere returns
			// true.
			if (inv.method_5438(i).method_7960()) return true;
		}

		return false;
	}
}
