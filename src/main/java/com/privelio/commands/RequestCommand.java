/*
 * Lets one player ask an online player for money and lets the asked player answer. /request checks
 * the sender and target, stores the request in RequestManager under the target's UUID, and
 * messages the target with clickable buttons that run /payrequest accept or /payrequest deny.
 * /payrequest reads the caller's stored request and clears it. On accept it moves the amount
 * between balances in EconomySavedData, then tells the requester directly if online or queues a
 * message in the saved data otherwise. A request can be answered only after /request has stored it
 * and before RequestManager lets it expire.
 */
package com.privelio.commands;

import com.privelio.economy.EconomySavedData;
import com.privelio.economy.RequestManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class RequestCommand {

    /**
     * Registers both command trees independently; they are linked only through the click events
     * built in sendRequest, which run the payrequest commands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The player argument is one word, and its suggestions are the display names from the
        // server's current player list. The amount argument rejects values below 0.01, so
        // sendRequest never sees zero or negative amounts.
        dispatcher.register(Commands.m_82127_("request")
            .then(Commands.m_82129_("player", StringArgumentType.word())
                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                        ctx.getSource().m_81377_().m_6846_().m_11314_().stream()
                                .map(p -> p.m_7755_().getString()).toList(), b))
                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01))
                    .executes(ctx -> sendRequest(
                        ctx.getSource(),
                        StringArgumentType.getString(ctx, "player"),
                        DoubleArgumentType.getDouble(ctx, "amount")
                    )))));

        // payrequest takes no arguments: accept and deny act on whatever request is stored for the
        // player running it.
        dispatcher.register(Commands.m_82127_("payrequest")
            .then(Commands.m_82127_("accept")
                .executes(ctx -> respond(ctx.getSource(), true)))
            .then(Commands.m_82127_("deny")
                .executes(ctx -> respond(ctx.getSource(), false))));
    }

    private static int sendRequest(CommandSourceStack source, String targetName, double amount) {
        ServerPlayer sender;
        // A source without a player makes m_81375_ throw; catching it turns that into an error
        // message and result 0.
        try { sender = source.m_81375_(); }
        catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        // A null result means no online player has that name, so the command stops with an error
        // and the fail sound.
        ServerPlayer target = sender.f_8924_.m_6846_().m_11255_(targetName);
        if (target == null) {
            sender.m_213846_(Component.m_237113_(targetName + " is not online. Pay requests require the player to be online.")
                    .m_130940_(ChatFormatting.RED));
            playFail(sender); return 0;
        }
        // Comparing the UUIDs of the two resolved players catches a self-request even though the
        // target was found by name.
        if (target.m_20148_().equals(sender.m_20148_())) {
            sender.m_213846_(Component.m_237113_("You cannot request money from yourself.")
                    .m_130940_(ChatFormatting.RED));
            playFail(sender); return 0;
        }

        // Stored before any message goes out; any request already pending for this target, from
        // anyone, is replaced and its 60-second window restarts.
        RequestManager.sendRequest(target.m_20148_(), sender.m_20148_(), sender.m_7755_().getString(), amount);

        // Chat notification for the target with clickable Accept / Deny buttons
        MutableComponent accept = Component.m_237113_(" [Accept] ")
                .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/payrequest accept"))
                        .m_131162_(true));
        MutableComponent deny = Component.m_237113_("[Deny]")
                .m_130938_(s -> s.m_131140_(ChatFormatting.RED)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/payrequest deny"))
                        .m_131162_(true));

        target.m_213846_(
            Component.m_237113_(sender.m_7755_().getString() + " is requesting $" + fmt(amount) + " from you. ")
                    .m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(accept)
                    .m_7220_(deny)
                    .m_7220_(Component.m_237113_(" (expires in 60s)").m_130940_(ChatFormatting.DARK_GRAY))
        );

        sender.m_213846_(Component.m_237113_("Request sent to " + target.m_7755_().getString() + " for $" + fmt(amount) + ".")
                .m_130940_(ChatFormatting.GRAY));

        // Only the target hears a sound here; the sender gets just the gray confirmation.
        target.m_9236_().m_5594_(null, target.m_20183_(),
                SoundEvents.f_12211_.get(), SoundSource.PLAYERS, 0.6F, 1.5F);
        return 1;
    }

    /**
     * accept is true for /payrequest accept and false for /payrequest deny; both act on the
     * caller's own pending request.
     */
    private static int respond(CommandSourceStack source, boolean accept) {
        ServerPlayer target;
        try { target = source.m_81375_(); }
        catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        // hasPending also drops a request older than the timeout, so an expired request is
        // reported the same as none.
        if (!RequestManager.hasPending(target.m_20148_())) {
            target.m_213846_(Component.m_237113_("You have no pending pay request (or it expired).")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        UUID requesterUUID = RequestManager.getRequesterUUID(target.m_20148_());
        String requesterName = RequestManager.getRequesterName(target.m_20148_());
        double amount = RequestManager.getAmount(target.m_20148_());
        // The request is read and then cleared before branching, so it can be answered only once.
        // If an accept fails for lack of money, the request is already gone and the requester must
        // send a new one.
        RequestManager.clear(target.m_20148_());

        if (!accept) {
            target.m_213846_(Component.m_237113_("Pay request from " + requesterName + " denied.")
                    .m_130940_(ChatFormatting.GRAY));
            // The requester is looked up by UUID; unlike a payment, a denial is not queued for an
            // offline requester.
            ServerPlayer requester = target.f_8924_.m_6846_().m_11259_(requesterUUID);
            if (requester != null) {
                requester.m_213846_(Component.m_237113_(target.m_7755_().getString() + " denied your pay request of $" + fmt(amount) + ".")
                        .m_130940_(ChatFormatting.RED));
            }
            return 1;
        }

        // Balance check
        EconomySavedData eco = EconomySavedData.get(target.f_8924_);
        double balance = eco.getBalance(target.m_20148_());
        // Example: a balance of 40.00 against an amount of 50.00 stops here with no money moved. A
        // balance of exactly 50.00 passes, because the test is strict less-than.
        if (balance < amount) {
            target.m_213846_(Component.m_237113_("You don't have enough money. Balance: $" + fmt(balance)
                    + ", Requested: $" + fmt(amount))
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // The balance was checked above, so changeBalance's clamp at zero never cuts this debit. A
        // requester with no stored balance is credited starting from 0.0.
        eco.changeBalance(target.m_20148_(), -amount);
        eco.changeBalance(requesterUUID, amount);

        target.m_213846_(Component.m_237113_("Paid $" + fmt(amount) + " to " + requesterName + ".")
                .m_130940_(ChatFormatting.GREEN));

        // An offline requester's message goes into the saved data and is later handed out by
        // getAndClearPendingPayNotifications.
        ServerPlayer requester = target.f_8924_.m_6846_().m_11259_(requesterUUID);
        if (requester != null) {
            requester.m_213846_(Component.m_237113_(target.m_7755_().getString() + " accepted your request and paid you $" + fmt(amount) + ".")
                    .m_130940_(ChatFormatting.GREEN));
            requester.m_9236_().m_5594_(null, requester.m_20183_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5F, 2.0F);
        } else {
            // Queue notification for the offline requester
            eco.addPendingPayNotification(requesterUUID,
                    target.m_7755_().getString() + " accepted your pay request and paid $" + fmt(amount) + " while you were offline.");
        }

        // Play a sound for the target as well
        target.m_9236_().m_5594_(null, target.m_20183_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.2F);
        return 1;
    }

    /**
     * Plays at the player's own position; used for each sender-side rejection in sendRequest.
     */
    private static void playFail(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(),
                SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8F, 1.0F);
    }
    /**
     * Locale.US keeps a decimal point whatever the server locale; 1234.5 becomes "1234.50" and 0.1
     * becomes "0.10".
     */
    private static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }
}
