/*
 * Keeps the server-side state of player-to-player trades in three static maps keyed by player
 * UUID: pending requests, active sessions and open trade menus. sendRequest records a request and
 * opens a request menu on the target. acceptRequest or denyRequest then consumes it, and
 * acceptance opens a shared TradeSession through openTradeMenus. registerMenu records each
 * player's open TradeMenu so refreshSession can update both sides. A session ends in
 * tryCompleteTrade, which moves money and swaps the offered items, or in cancelTrade, which hands
 * items back, and both end in removeSession clearing the two players' entries.
 */
package com.privelio.trade;

import com.privelio.economy.EconomySavedData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;

public class TradeManager {

    /**
     * Maps a target's UUID to the requester's UUID, so each target holds one request and a newer
     * one replaces the older.
     */
    private static final Map<UUID, UUID> pendingRequests = new HashMap<>();
    /**
     * Each session is stored twice, once under each participant, so either player can find it.
     */
    private static final Map<UUID, TradeSession> activeSessions = new HashMap<>();
    private static final Map<UUID, TradeMenu> activeMenus = new HashMap<>();

    private TradeManager() {}

    public static void sendRequest(ServerPlayer sender, ServerPlayer target) {

        if (sender.m_20148_().equals(target.m_20148_())) {
            sender.m_213846_(Component.m_237113_("You cannot trade with yourself.").m_130940_(ChatFormatting.RED));
            playFail(sender);
            return;
        }

        // Only active sessions block a request, and an existing pending request for the target is
        // overwritten below.
        if (isInTrade(sender) || isInTrade(target)) {
            sender.m_213846_(Component.m_237113_("One of you is already in a trade.").m_130940_(ChatFormatting.RED));
            playFail(sender);
            return;
        }

        pendingRequests.put(target.m_20148_(), sender.m_20148_());

        sender.m_213846_(
            Component.m_237113_("Trade request sent to " + target.m_7755_().getString() + ".")
                .m_130940_(ChatFormatting.GREEN)
        );

        target.m_213846_(
            Component.m_237113_(sender.m_7755_().getString() + " wants to trade with you.")
                .m_130940_(ChatFormatting.YELLOW)
        );

        playSuccess(sender);
        playSuccess(target);

        // The request menu captures the requester's UUID and name, so it can still name the
        // requester after that player goes offline.
        target.m_5893_(new SimpleMenuProvider(
            (id, inv, p) -> new TradeRequestMenu(
                id, inv, target, sender.m_20148_(), sender.m_7755_().getString()
            ),
            Component.m_237113_("Trade Request")
        ));
    }

    public static boolean hasRequest(ServerPlayer target) {
        return pendingRequests.containsKey(target.m_20148_());
    }

    public static UUID getRequesterId(ServerPlayer target) {
        return pendingRequests.get(target.m_20148_());
    }

    public static void denyRequest(ServerPlayer target) {
        // Removing the entry first means a request can be answered only once, and a second deny or
        // accept finds nothing.
        UUID reqId = pendingRequests.remove(target.m_20148_());

        if (reqId == null) {
            target.m_213846_(Component.m_237113_("You do not have a pending trade request.").m_130940_(ChatFormatting.RED));
            playFail(target);
            return;
        }

        target.m_213846_(Component.m_237113_("Trade request denied.").m_130940_(ChatFormatting.RED));

        // The requester may have gone offline, and then only the target is told.
        ServerPlayer req = target.f_8924_.m_6846_().m_11259_(reqId);

        if (req != null) {
            req.m_213846_(Component.m_237113_(target.m_7755_().getString() + " denied your trade request.").m_130940_(ChatFormatting.RED));
            playFail(req);
        }

        playFail(target);
        target.m_6915_();
    }

    public static void acceptRequest(ServerPlayer target) {

        // The request is consumed even when a later check fails, so a refused target needs a fresh
        // request.
        UUID reqId = pendingRequests.remove(target.m_20148_());

        if (reqId == null) {
            target.m_213846_(Component.m_237113_("You do not have a pending trade request.").m_130940_(ChatFormatting.RED));
            playFail(target);
            target.m_6915_();
            return;
        }

        ServerPlayer requester = target.f_8924_.m_6846_().m_11259_(reqId);

        if (requester == null) {
            target.m_213846_(Component.m_237113_("The player who requested the trade is no longer online.").m_130940_(ChatFormatting.RED));
            playFail(target);
            target.m_6915_();
            return;
        }

        // Checked again because either player may have entered another trade since the request was
        // sent.
        if (isInTrade(requester) || isInTrade(target)) {
            target.m_213846_(Component.m_237113_("One of you is already in a trade.").m_130940_(ChatFormatting.RED));
            playFail(target);
            target.m_6915_();
            return;
        }

        TradeSession session = new TradeSession(requester, target);

        activeSessions.put(requester.m_20148_(), session);
        activeSessions.put(target.m_20148_(), session);

        requester.m_213846_(Component.m_237113_(target.m_7755_().getString() + " accepted your trade request.").m_130940_(ChatFormatting.GREEN));
        target.m_213846_(Component.m_237113_("Trade request accepted.").m_130940_(ChatFormatting.GREEN));

        playSuccess(requester);
        playSuccess(target);

        // The session is stored before the menus open, so isInTrade is already true for both
        // players while the menus are built.
        openTradeMenus(session, requester, target);
    }

    public static boolean isInTrade(ServerPlayer p) {
        return activeSessions.containsKey(p.m_20148_());
    }

    public static TradeSession getSession(ServerPlayer p) {
        return activeSessions.get(p.m_20148_());
    }

    public static void registerMenu(ServerPlayer p, TradeMenu m) {
        activeMenus.put(p.m_20148_(), m);
    }

    public static void unregisterMenu(ServerPlayer p, TradeMenu m) {
        TradeMenu cur = activeMenus.get(p.m_20148_());
        // The entry is removed only if it is this same menu instance, so a stale menu that closes
        // late cannot unregister a newer one for the player.
        if (cur == m) activeMenus.remove(p.m_20148_());
    }

    public static void refreshSession(TradeSession session) {
        TradeMenu m1 = activeMenus.get(session.getPlayerOneId());
        TradeMenu m2 = activeMenus.get(session.getPlayerTwoId());

        // A side with no registered menu is skipped.
        if (m1 != null) m1.refreshMenu();
        if (m2 != null) m2.refreshMenu();
    }

    /**
     * Both menus share one session object, and each title names the other player.
     */
    public static void openTradeMenus(TradeSession session, ServerPlayer p1, ServerPlayer p2) {

        p1.m_5893_(new SimpleMenuProvider(
            (id, inv, p) -> new TradeMenu(id, inv, p1, session),
            Component.m_237113_("Trade with " + p2.m_7755_().getString())
        ));

        p2.m_5893_(new SimpleMenuProvider(
            (id, inv, p) -> new TradeMenu(id, inv, p2, session),
            Component.m_237113_("Trade with " + p1.m_7755_().getString())
        ));
    }

    public static void cancelTrade(ServerPlayer player, boolean notifyOther) {
        TradeSession session = activeSessions.get(player.m_20148_());

        // Nothing happens when the player has no session or it is finished. Once removeSession has
        // run, a repeated call for either player finds nothing.
        if (session == null || session.isFinished()) return;

        session.markCancelled();

        // Both participants are read from the session, so a cancel from either side covers both.
        // An offline participant comes back null, and their items stay in the container.
        ServerPlayer p1 = player.f_8924_.m_6846_().m_11259_(session.getPlayerOneId());
        ServerPlayer p2 = player.f_8924_.m_6846_().m_11259_(session.getPlayerTwoId());

        returnItems(p1, session.getPlayerOneItems());
        returnItems(p2, session.getPlayerTwoItems());

        // The session is removed before the menus close in the loop below, so any cancel the close
        // triggers finds no session.
        removeSession(session);

        for (ServerPlayer p : new ServerPlayer[]{p1, p2}) {
            if (p != null) {
                p.m_213846_(Component.m_237113_("Trade cancelled.").m_130940_(ChatFormatting.RED));
                playFail(p);
                p.m_6915_();
            }
        }
    }

    public static void tryCompleteTrade(ServerPlayer player) {

        TradeSession session = activeSessions.get(player.m_20148_());

        // Money and items only move after both players have confirmed.
        if (session == null || session.isFinished() || !session.bothConfirmed()) return;

        ServerPlayer p1 = player.f_8924_.m_6846_().m_11259_(session.getPlayerOneId());
        ServerPlayer p2 = player.f_8924_.m_6846_().m_11259_(session.getPlayerTwoId());

        // If either participant is offline, the whole trade cancels and items go back to whoever
        // is online.
        if (p1 == null || p2 == null) {
            cancelTrade(player, true);
            return;
        }

        EconomySavedData eco = EconomySavedData.get(player.f_8924_);

        // Example: p1 offers 50 and p2 offers 20. If p1's balance is 40, then 40 < 50 and the
        // first check below fails with nothing moved.
        double m1 = session.getMoneyFor(p1);
        double m2 = session.getMoneyFor(p2);

        double b1 = eco.getBalance(p1.m_20148_());
        double b2 = eco.getBalance(p2.m_20148_());

        // Both balances are checked before any money moves, so a failed check changes no balance.
        // Failure clears confirmations and refreshes the open menus, and the offered items stay in
        // the session. Reopening the menus would close the open ones, and closing cancels.
        if (b1 < m1) {
            p1.m_213846_(Component.m_237113_("You do not have enough money for this trade.").m_130940_(ChatFormatting.RED));
            p2.m_213846_(Component.m_237113_(p1.m_7755_().getString() + " does not have enough money.").m_130940_(ChatFormatting.RED));
            session.resetConfirmations();
            playFail(p1);
            playFail(p2);
            refreshSession(session);
            return;
        }

        if (b2 < m2) {
            p2.m_213846_(Component.m_237113_("You do not have enough money for this trade.").m_130940_(ChatFormatting.RED));
            p1.m_213846_(Component.m_237113_(p2.m_7755_().getString() + " does not have enough money.").m_130940_(ChatFormatting.RED));
            session.resetConfirmations();
            playFail(p1);
            playFail(p2);
            refreshSession(session);
            return;
        }

        // Only a positive offer is paid. With offers of 50 and 20, p1 pays 50 and receives 20, and
        // p2 receives 50 and pays 20, so a net 30 goes to p2.
        if (m1 > 0) {
            eco.changeBalance(p1.m_20148_(), -m1);
            eco.changeBalance(p2.m_20148_(), m1);
        }

        if (m2 > 0) {
            eco.changeBalance(p2.m_20148_(), -m2);
            eco.changeBalance(p1.m_20148_(), m2);
        }

        // Each player gets the other's container, using the same routine that returns items on
        // cancel.
        giveItems(p1, session.getPlayerTwoItems());
        giveItems(p2, session.getPlayerOneItems());

        // The session is completed and removed before the menus close, so the close path cannot
        // cancel it or hand items out again.
        session.markCompleted();
        removeSession(session);

        p1.m_213846_(Component.m_237113_("Trade completed successfully.").m_130940_(ChatFormatting.GREEN));
        p2.m_213846_(Component.m_237113_("Trade completed successfully.").m_130940_(ChatFormatting.GREEN));

        playSuccess(p1);
        playSuccess(p2);

        p1.m_6915_();
        p2.m_6915_();
    }

    /**
     * Clears both players' session and menu entries, even if only one of them triggered the end.
     */
    private static void removeSession(TradeSession s) {
        activeSessions.remove(s.getPlayerOneId());
        activeSessions.remove(s.getPlayerTwoId());
        activeMenus.remove(s.getPlayerOneId());
        activeMenus.remove(s.getPlayerTwoId());
    }

    private static void returnItems(ServerPlayer player, SimpleContainer container) {

        // A null player means that participant is offline, and that container's items are left in
        // place.
        if (player == null) return;

        for (int i = 0; i < container.m_6643_(); i++) {

            ItemStack s = container.m_8020_(i);

            if (!s.m_41619_()) {

                // The stack is copied before it is added, and whatever the inventory refuses is
                // dropped at the player instead.
                ItemStack c = s.m_41777_();

                // Drop whatever does not fit into the inventory
                if (!player.m_150109_().m_36054_(c))
                    player.m_36176_(c, false);

                // Clearing the slot leaves the container empty, so a second pass over it hands out
                // nothing.
                container.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    private static void giveItems(ServerPlayer player, SimpleContainer container) {
        // Delivering to the other party is the same move as a return, and only the container
        // passed in differs.
        returnItems(player, container);
    }

    /**
     * Confirmation sound at pitch 1.2, while failures use pitch 1.0, both played at the player's
     * position.
     */
    private static void playSuccess(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(),
            SoundEvents.f_11871_,
            SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    private static void playFail(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(),
            SoundEvents.f_12507_,
            SoundSource.PLAYERS, 0.8f, 1.0f);
    }
}
