/*
 * Holds the state of one two-player trade: a 12-slot item container per side, a money offer per
 * side that never goes below zero, a confirmation flag per side and a finished flag. Every
 * per-player accessor picks a side by comparing the given player's UUID with the requester's UUID.
 * Money changes go through one private setter that clamps the amount and clears both
 * confirmations. Confirmations are set one side at a time and read together through bothConfirmed.
 */
package com.privelio.trade;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;

/**
 * One trade between two players: each side's item offer (12 slots, as TradeMenu shows), money
 * offer and confirmation. Player one is the requester, player two the target.
 */
public class TradeSession {
    private static final int OFFER_SLOTS = 12;

    private final UUID playerOneId;
    private final UUID playerTwoId;
    /**
     * Names are read once in the constructor and kept as plain strings for getOtherPlayerName.
     */
    private final String playerOneName;
    private final String playerTwoName;
    private final SimpleContainer playerOneItems = new SimpleContainer(OFFER_SLOTS);
    private final SimpleContainer playerTwoItems = new SimpleContainer(OFFER_SLOTS);
    private double playerOneMoney;
    private double playerTwoMoney;
    private boolean playerOneConfirmed;
    private boolean playerTwoConfirmed;
    private boolean finished;

    public TradeSession(ServerPlayer requester, ServerPlayer target) {
        this.playerOneId = requester.m_20148_();
        this.playerTwoId = target.m_20148_();
        this.playerOneName = requester.m_7755_().getString();
        this.playerTwoName = target.m_7755_().getString();
    }

    public UUID getPlayerOneId() { return playerOneId; }
    public UUID getPlayerTwoId() { return playerTwoId; }
    public SimpleContainer getPlayerOneItems() { return playerOneItems; }
    public SimpleContainer getPlayerTwoItems() { return playerTwoItems; }

    /**
     * Any player whose UUID differs from the requester's, a third player included, counts as
     * player two in every accessor below.
     */
    private boolean isPlayerOne(ServerPlayer player) {
        return player.m_20148_().equals(playerOneId);
    }

    public SimpleContainer getItemsFor(ServerPlayer player) {
        return isPlayerOne(player) ? playerOneItems : playerTwoItems;
    }

    public SimpleContainer getOtherItemsFor(ServerPlayer player) {
        return isPlayerOne(player) ? playerTwoItems : playerOneItems;
    }

    public double getMoneyFor(ServerPlayer player) {
        return isPlayerOne(player) ? playerOneMoney : playerTwoMoney;
    }

    public double getOtherMoneyFor(ServerPlayer player) {
        return isPlayerOne(player) ? playerTwoMoney : playerOneMoney;
    }

    public String getOtherPlayerName(ServerPlayer player) {
        return isPlayerOne(player) ? playerTwoName : playerOneName;
    }

    /**
     * Example: an offer of 10 plus 5 becomes 15, and both confirmations are cleared even if the
     * amount is zero.
     */
    public void addMoneyFor(ServerPlayer player, double amount) {
        setMoneyFor(player, getMoneyFor(player) + amount);
    }

    /**
     * Example: an offer of 10 minus 25 gives -15, which setMoneyFor clamps to 0.
     */
    public void removeMoneyFor(ServerPlayer player, double amount) {
        setMoneyFor(player, getMoneyFor(player) - amount);
    }

    /** The offer never goes below 0, and changing money resets both confirmations. */
    private void setMoneyFor(ServerPlayer player, double amount) {
        if (isPlayerOne(player)) playerOneMoney = Math.max(0.0, amount);
        else playerTwoMoney = Math.max(0.0, amount);
        resetConfirmations();
    }

    /**
     * Only the given side's flag changes; the other side is neither checked nor cleared.
     */
    public void setConfirmed(ServerPlayer player, boolean value) {
        if (isPlayerOne(player)) playerOneConfirmed = value;
        else playerTwoConfirmed = value;
    }

    public boolean isConfirmed(ServerPlayer player) {
        return isPlayerOne(player) ? playerOneConfirmed : playerTwoConfirmed;
    }

    public boolean bothConfirmed() {
        return playerOneConfirmed && playerTwoConfirmed;
    }

    /**
     * Public so that callers can clear both sides when something other than money changes.
     */
    public void resetConfirmations() {
        playerOneConfirmed = false;
        playerTwoConfirmed = false;
    }

    /**
     * Both methods set the same flag, so isFinished cannot tell a cancel from a completion.
     */
    public void markCancelled() { finished = true; }
    public void markCompleted() { finished = true; }

    /** True once the trade was cancelled or completed. */
    public boolean isFinished() { return finished; }
}
