/*
 * Registers "moneytop" and its alias "baltop", which print a leaderboard built from
 * EconomySavedData's known-players map of UUID to name, sorted by balance from highest to lowest.
 * At most TOP_AMOUNT rows are printed. When the caller is a player who is in the map but outside
 * those rows, one extra line gives their rank and balance. Any source may run it, and all output
 * goes back to that source without being broadcast.
 */
package com.privelio.commands;

import com.privelio.economy.EconomySavedData;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class MoneyTopCommand {

    /**
     * Limits the number of rows printed; the header always says "Top 10", even when fewer players
     * are known.
     */
    private static final int TOP_AMOUNT = 10;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("moneytop")
                .executes(ctx -> show(ctx.getSource())));

        dispatcher.register(Commands.m_82127_("baltop")
                .executes(ctx -> show(ctx.getSource())));
    }

    private static int show(CommandSourceStack source) {
        EconomySavedData eco = EconomySavedData.get(source.m_81377_());

        // Build rankings from known players
        record Entry(UUID id, String name, double balance) {}
        // Each entry pairs the UUID and stored name with a balance read once here, so sorting and
        // the rank search work on one snapshot.
        List<Entry> entries = new ArrayList<>();

        for (var e : eco.getKnownPlayers().entrySet()) {
            entries.add(new Entry(e.getKey(), e.getValue(), eco.getBalance(e.getKey())));
        }
        // The sort is descending; because List.sort is stable, players with equal balances keep
        // the map's iteration order.
        entries.sort(Comparator.comparingDouble(Entry::balance).reversed());

        // An empty map gives an error-coloured notice and result 0 instead of an empty header.
        if (entries.isEmpty()) {
            source.m_288197_(() ->
                    Component.m_237113_("No leaderboard data yet.")
                            .m_130940_(ChatFormatting.RED), false);
            return 0;
        }

        // For example, with four known players, four rows are printed under the "Top 10" header.
        int shown = Math.min(TOP_AMOUNT, entries.size());

        source.m_288197_(() ->
                Component.m_237113_("Top " + TOP_AMOUNT + " Richest Players")
                        .m_130940_(ChatFormatting.GOLD), false);

        // Show top N
        UUID viewerUUID = null;
        // For a non-player source, viewerUUID stays null, which disables both the in-top check and
        // the extra rank line.
        try { viewerUUID = source.m_81375_().m_20148_(); } catch (Exception ignored) {}

        boolean viewerInTop = false;
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            int rank = i + 1;
            if (viewerUUID != null && e.id().equals(viewerUUID)) viewerInTop = true;

            // Ranks 1 to 3 get their own colours; every later rank is white.
            ChatFormatting color = switch (rank) {
                case 1 -> ChatFormatting.GOLD;
                case 2 -> ChatFormatting.GRAY;
                case 3 -> ChatFormatting.YELLOW;
                default -> ChatFormatting.WHITE;
            };

            Component line = Component.m_237113_("#" + rank + " ").m_130940_(color)
                    .m_7220_(Component.m_237113_(e.name()).m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" - $" + fmt(e.balance())).m_130940_(ChatFormatting.GREEN));
            source.m_288197_(() -> line, false);
        }

        // Add viewer rank if not in top
        if (viewerUUID != null && !viewerInTop) {
            // find viewer entry
            // Stays -1 when the viewer is not in the known-players map, and then nothing extra is
            // shown.
            int viewerRank = -1;
            // This searches the whole sorted list, not just the printed rows, so a viewer in 15th
            // place gets "#15" as index 14 plus one.
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).id().equals(viewerUUID)) {
                    viewerRank = i + 1;
                    break;
                }
            }
            if (viewerRank != -1) {
                Entry viewerEntry = entries.get(viewerRank - 1);
                final int rankValue = viewerRank;
                source.m_288197_(() -> Component.m_237113_("— "), false);
                source.m_288197_(() ->
                        Component.m_237113_("You are ranked ").m_130940_(ChatFormatting.GRAY)
                                .m_7220_(Component.m_237113_("#" + rankValue).m_130940_(ChatFormatting.YELLOW))
                                .m_7220_(Component.m_237113_(" with ").m_130940_(ChatFormatting.GRAY))
                                .m_7220_(Component.m_237113_("$" + fmt(viewerEntry.balance())).m_130940_(ChatFormatting.GREEN)), false);
            }
        }

        return 1;
    }

    /**
     * This is a private copy of the same two-decimal, Locale.US format used in BalanceCommand.
     */
    private static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }
}
