package com.example.clocktowerlevels.book;

import com.example.clocktowerlevels.achievements.AchievementsManager;
import com.example.clocktowerlevels.data.PlayerData;
import com.example.clocktowerlevels.data.PlayerDataState;
import com.example.clocktowerlevels.xp.XpManager;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9334;

/** The achievements written book: stats and unlocked achievements, built and recognised like MapVoteBook. */
public final class AchievementsBook {
    private AchievementsBook() {}

    /** Author used to recognise our book when replacing it. */
    public static final String BOOK_AUTHOR = "Clocktower Achievements";
    /**
     * Only the author is matched when replacing a book, so the title is for display only.
     */
    public static final String BOOK_TITLE = "Achievements";

    /** Replace any existing achievements book with a fresh one; drops it if the inventory is full. */
    public static void giveOrRefresh(class_3222 player) {
        // Old copies are removed first so the fresh book is not removed along with them. The stats
        // are read from saved data at call time.
        removeExisting(player);
        class_1799 book = build(PlayerDataState.get(player.method_5682()).getOrCreate(player.method_5667()));
        // When the book cannot be inserted into the inventory, it is dropped instead.
        if (!player.method_31548().method_7394(book)) {
            player.method_7328(book, false);
        }
    }

    /**
     * Clears every written book signed with BOOK_AUTHOR, so duplicates go too. If BOOK_AUTHOR is
     * changed, books already handed out are no longer matched.
     */
    private static void removeExisting(class_3222 player) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960() || s.method_7909() != class_1802.field_8360) continue;
            class_9302 content = s.method_57824(class_9334.field_49606);
            if (content != null && BOOK_AUTHOR.equals(content.comp_2420())) {
                inv.method_5447(i, class_1799.field_8037);
            }
        }
    }

    /**
     * The book has two pages: stats first, then achievements in unlock order, or "None yet." when
     * the set is empty.
     */
    private static class_1799 build(PlayerData data) {
        class_5250 stats = class_2561.method_43473();
        stats.method_10852(class_2561.method_43470("  Achievements\n\n").method_27695(class_124.field_1074, class_124.field_1067));
        stats.method_10852(class_2561.method_43470("Level " + XpManager.levelFor(data.getXp()) + "\n"
            + "XP: " + data.getXp() + "\n"
            + "Games: " + data.getGamesPlayed() + "\n"
            + "Wins: " + data.getWins() + "\n"
            + "Gold: " + data.getGold() + "\n").method_27692(class_124.field_1063));

        class_5250 unlocked = class_2561.method_43473();
        unlocked.method_10852(class_2561.method_43470("Unlocked (" + data.getAchievements().size() + ")\n\n")
            .method_27695(class_124.field_1074, class_124.field_1067));
        if (data.getAchievements().isEmpty()) {
            unlocked.method_10852(class_2561.method_43470("None yet.").method_27692(class_124.field_1063));
        }
        for (String id : data.getAchievements()) {
            unlocked.method_10852(class_2561.method_43470("\u2605 " + AchievementsManager.displayName(id) + "\n")
                .method_27692(class_124.field_1062));
        }

        class_1799 book = new class_1799(class_1802.field_8360);
        book.method_57379(class_9334.field_49606, new class_9302(
            class_9262.method_57137(BOOK_TITLE),
            BOOK_AUTHOR,
            0,
            List.of(class_9262.method_57137(stats), class_9262.method_57137(unlocked)),
            true));
        book.method_57379(class_9334.field_49631,
            class_2561.method_43470("Achievements").method_27692(class_124.field_1065));
        return book;
    }
}
