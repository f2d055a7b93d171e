/*
 * Registers "pay" with a player name and an amount, letting a player move money from their own
 * balance to another player's. Checks run in order: the caller must be a player, the name must not
 * match the caller's own, and the funds must cover the amount. The target is then looked up among
 * online players, and otherwise by a case-insensitive name match in the known-players map. An
 * offline transfer also queues a message for the recipient on the store. Every failure messages
 * the sender, plays the fail sound and returns 0.
 */
package com.privelio.commands;

import com.privelio.economy.EconomySavedData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class PayCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The amount's minimum of 0.01 rules out zero and negative payments. Suggestions are
        // rebuilt from the known-players names on each request, so players who are offline are
        // offered too.
        dispatcher.register(Commands.m_82127_("pay")
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .suggests((ctx, b) -> {
                            EconomySavedData eco = EconomySavedData.get(ctx.getSource().m_81377_());
                            List<String> names = new ArrayList<>(eco.getKnownPlayers().values());
                            return net.minecraft.commands.SharedSuggestionProvider.m_82970_(names, b);
                        })
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01))
                                .executes(ctx -> pay(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player"),
                                        DoubleArgumentType.getDouble(ctx, "amount"))))));
    }

    private static int pay(CommandSourceStack source, String targetName, double amount) {
        ServerPlayer sender;
        try {
            sender = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        // Cannot pay self
        if (sender.m_7755_().getString().equalsIgnoreCase(targetName)) {
            sender.m_213846_(Component.m_237113_("You cannot pay yourself.")
                    .m_130940_(ChatFormatting.RED));
            playFail(sender);
            return 0;
        }

        EconomySavedData eco = EconomySavedData.get(sender.f_8924_);
        double balance = eco.getBalance(sender.m_20148_());

        // Check funds (no negative balance)
        if (balance < amount) {
            // For example, with a balance of 4.00, paying 5.00 is refused with "Balance: $4.00",
            // while paying exactly 4.00 passes and leaves 0.00.
            sender.m_213846_(Component.m_237113_("You don't have enough money. Balance: $" + fmt(balance))
                    .m_130940_(ChatFormatting.RED));
            playFail(sender);
            return 0;
        }

        // Try to find online target
        ServerPlayer onlineTarget = sender.f_8924_.m_6846_().m_11255_(targetName);
        // For an online target, the debit is applied before the credit and both are keyed by UUID.
        // Each side gets a chat message, and the recipient hears a different sound from the
        // sender.
        if (onlineTarget != null) {
            // Online - transfer immediately
            eco.changeBalance(sender.m_20148_(), -amount);
            eco.changeBalance(onlineTarget.m_20148_(), amount);

            sender.m_213846_(Component.m_237113_("Paid $" + fmt(amount) + " to " + onlineTarget.m_7755_().getString() + ".")
                    .m_130940_(ChatFormatting.GREEN));
            onlineTarget.m_213846_(Component.m_237113_(sender.m_7755_().getString() + " paid you $" + fmt(amount) + ".")
                    .m_130940_(ChatFormatting.GREEN));

            playSuccess(sender);
            onlineTarget.m_9236_().m_5594_(null, onlineTarget.m_20183_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5f, 2.0f);
            return 1;
        }

        // Offline - look up UUID from known players
        UUID targetUUID = null;
        String resolvedName = null;
        // This takes the first name in the map that matches without regard to case. resolvedName
        // keeps the stored spelling, and the confirmation shows it instead of what was typed.
        for (var entry : eco.getKnownPlayers().entrySet()) {
            if (entry.getValue().equalsIgnoreCase(targetName)) {
                targetUUID = entry.getKey();
                resolvedName = entry.getValue();
                break;
            }
        }

        // Only names recorded in the known-players map can be paid while offline.
        if (targetUUID == null) {
            sender.m_213846_(Component.m_237113_("Player not found: " + targetName + ". They must have joined the server at least once.")
                    .m_130940_(ChatFormatting.RED));
            playFail(sender);
            return 0;
        }

        // Transfer with notification
        eco.changeBalance(sender.m_20148_(), -amount);
        eco.changeBalance(targetUUID, amount);
        // The notice text is built now, with the formatted amount, and stored under the
        // recipient's UUID.
        eco.addPendingPayNotification(targetUUID,
                sender.m_7755_().getString() + " paid you $" + fmt(amount) + " while you were offline.");

        sender.m_213846_(Component.m_237113_("Paid $" + fmt(amount) + " to " + resolvedName
                        + " (offline). They'll be notified on login.")
                .m_130940_(ChatFormatting.GREEN));
        playSuccess(sender);
        return 1;
    }

    /**
     * Uses the same sound and pitch that /money give plays to its target.
     */
    private static void playSuccess(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /**
     * Uses the same sound that /money take plays to its target.
     */
    private static void playFail(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(),
                SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    /**
     * This is a private copy of the same two-decimal, Locale.US format, so amounts always print
     * with a dot separator.
     */
    private static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }
}
