/*
 * Builds and hands out a written book whose single page lists every map as a clickable line that
 * runs a /cvote command for that map. FlowOrchestrator calls giveToAll when a vote opens and
 * removeFromAll once it closes. Both giving and taking back go through removeExisting, which
 * recognises the book only by its author string. Giving always strips old copies first, so
 * repeated calls leave a player with one copy rather than a stack of duplicates.
 */
package com.example.clocktowerlevels.game.flow;

import com.example.clocktowerlevels.game.maps.BotcMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Creates + manages the "Map Vote" written book. Pages carry clickable
 * links whose run-command is {@code /cvote <mapId>}.
 */
public final class MapVoteBook {
    private MapVoteBook() {}

    /** Author used to recognise our book when taking it back. */
    public static final String BOOK_AUTHOR = "Map Vote";
    /**
     * Only shown as the book's title; matching in removeExisting ignores it and uses BOOK_AUTHOR
     * alone.
     */
    public static final String BOOK_TITLE = "Vote for Map";

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /** Give or refresh the Map Vote book in every online player's inventory. */
    public static void giveToAll(MinecraftServer server) {
        for (class_3222 p : server.method_3760().method_14571()) {
            give(p);
        }
    }

    /** Take the Map Vote book away from every online player. Called once
     *  a vote closes and the winner is decided. */
    public static void removeFromAll(MinecraftServer server) {
        for (class_3222 p : server.method_3760().method_14571()) {
            removeExisting(p);
        }
    }

    /** Replace any existing Map Vote book with a fresh one; drops it if the inventory is full. */
    public static void give(class_3222 player) {
        // Removing before adding means a refresh during an open vote swaps the old copy for a
        // freshly built page instead of adding a second book.
        removeExisting(player);
        class_1799 book = build();
        if (!player.method_31548().method_7394(book)) {
            player.method_7328(book, false);
        }
    }

    // -------------------------------------------------------------------------
    // Internals
    // -------------------------------------------------------------------------

    private static void removeExisting(class_3222 player) {
        class_1661 inv = player.method_31548();
        // Walks every slot the inventory reports by index, clearing matches in place, so several
        // copies are all removed in one pass.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            // Any written book whose author is exactly BOOK_AUTHOR matches, whatever its title or
            // pages.
            if (s.method_7960() || s.method_7909() != class_1802.field_8360) continue;
            class_9302 content = s.method_57824(class_9334.field_49606);
            // A written book without this content component has no author to compare, so it is
            // skipped rather than compared against null.
            if (content == null) continue;
            if (BOOK_AUTHOR.equals(content.comp_2420())) {
                inv.method_5447(i, class_1799.field_8037);
            }
        }
    }

    private static class_1799 build() {
        List<class_9262<class_2561>> pages = new ArrayList<>();
        pages.add(class_9262.method_57137(buildVotePage()));

        class_1799 book = new class_1799(class_1802.field_8360);
        // The author stored here is what removeExisting later matches on, so changing BOOK_AUTHOR
        // stops books built earlier from being recognised and taken back.
        class_9302 content = new class_9302(
            class_9262.method_57137(BOOK_TITLE),
            BOOK_AUTHOR,
            0,
            pages,
            true);
        book.method_57379(class_9334.field_49606, content);
        // The custom item name is what players see in the hotbar; it is set separately from the
        // in-book title.
        book.method_57379(class_9334.field_49631,
            class_2561.method_43470("Vote for Next Map").method_27692(class_124.field_1065));
        return book;
    }

    /** One page with one line per map, each a clickable link. */
    private static class_2561 buildVotePage() {
        // Starts from an empty text root; every later piece is appended as a sibling, so the page
        // reads top to bottom in append order.
        class_5250 page = class_2561.method_43473();
        page.method_10852(class_2561.method_43470("    Vote for\n")
            .method_27692(class_124.field_1063));
        page.method_10852(class_2561.method_43470("   Next Map\n\n")
            .method_27695(class_124.field_1074, class_124.field_1067));
        page.method_10852(class_2561.method_43470("Tap a map below.\n")
            .method_27692(class_124.field_1063));
        page.method_10852(class_2561.method_43470(
            "You can change your\nvote any time before\nthe timer ends.\n\n")
            .method_27692(class_124.field_1063));

        for (BotcMap m : BotcMap.all()) {
            // Lines follow BotcMap.all() order; for example, the map with id "mansion" gets a line
            // whose click runs "/cvote mansion".
            class_5250 line = clickable("\u00BB " + m.displayName,
                "/cvote " + m.id,
                "Cast your vote for " + m.displayName);
            page.method_10852(line);
            page.method_10852(class_2561.method_43470("\n\n"));
        }

        page.method_10852(class_2561.method_43470("\n")
            .method_27692(class_124.field_1063));
        page.method_10852(class_2561.method_43470(
            "Storyteller can\nforce-pick with\n/clevel forcestart\n<map>")
            .method_27695(class_124.field_1063, class_124.field_1056));
        return page;
    }

    private static class_5250 clickable(String visible, String command, String hoverHint) {
        class_5250 t = class_2561.method_43470(visible)
            .method_27695(class_124.field_1062, class_124.field_1073,
                class_124.field_1067);
        // The style updater layers the click and hover events onto the green, underlined, bold
        // style set just above rather than replacing it.
        return t.method_27694(s -> s
            .method_10958(new class_2558(
                class_2558.class_2559.field_11750, command))
            .method_10949(new class_2568(
                class_2568.class_5247.field_24342,
                class_2561.method_43470(hoverHint).method_27692(class_124.field_1068))));
    }
}
