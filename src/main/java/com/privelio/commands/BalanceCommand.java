/*
 * Adds a "money" command tree plus "balance" and "bal" aliases that read and change per-player
 * balances held in EconomySavedData. Run bare, each shows the caller's own balance. The player
 * argument and the give, take, set and reset branches require the source to pass a level-2 check,
 * and they find their target by name among online players only. Each handler gets the store from
 * the server, reads or changes the balance by the target's UUID, reports to the source, messages
 * the target and plays a sound at the target's position. Handlers return 1 on success and 0 on
 * failure, which becomes the command's result.
 */
package com.privelio.commands;

import com.privelio.economy.EconomySavedData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class BalanceCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Under "money", the bare node shows your own balance and the word argument shows a named
        // player's balance. The give, take, set and reset literals each nest a player word and
        // then an amount, except reset, which needs no amount. Every player suggestion lists the
        // names of players currently connected, which matches the online-only lookup in the
        // handlers. Give and take need an amount of at least 0.01, while set accepts 0.0 so a
        // balance can be zeroed directly.
        dispatcher.register(Commands.m_82127_("money")
                .executes(ctx -> showOwnBalance(ctx.getSource()))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .requires(src -> src.m_6761_(2))
                        .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider.m_82970_(
                                ctx.getSource().m_81377_().m_6846_().m_11314_().stream()
                                        .map(p -> p.m_7755_().getString()).toList(), b))
                        .executes(ctx -> showPlayerBalance(ctx.getSource(),
                                StringArgumentType.getString(ctx, "player"))))
                .then(Commands.m_82127_("give")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider.m_82970_(
                                        ctx.getSource().m_81377_().m_6846_().m_11314_().stream()
                                                .map(p -> p.m_7755_().getString()).toList(), b))
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01))
                                        .executes(ctx -> giveMoney(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "player"),
                                                DoubleArgumentType.getDouble(ctx, "amount"))))))
                .then(Commands.m_82127_("take")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider.m_82970_(
                                        ctx.getSource().m_81377_().m_6846_().m_11314_().stream()
                                                .map(p -> p.m_7755_().getString()).toList(), b))
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01))
                                        .executes(ctx -> takeMoney(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "player"),
                                                DoubleArgumentType.getDouble(ctx, "amount"))))))
                .then(Commands.m_82127_("set")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider.m_82970_(
                                        ctx.getSource().m_81377_().m_6846_().m_11314_().stream()
                                                .map(p -> p.m_7755_().getString()).toList(), b))
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0))
                                        .executes(ctx -> setMoney(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "player"),
                                                DoubleArgumentType.getDouble(ctx, "amount"))))))
                .then(Commands.m_82127_("reset")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests((ctx, b) -> net.minecraft.commands.SharedSuggestionProvider.m_82970_(
                                        ctx.getSource().m_81377_().m_6846_().m_11314_().stream()
                                                .map(p -> p.m_7755_().getString()).toList(), b))
                                .executes(ctx -> resetMoney(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "player"))))));

        // Alias: /balance shows the caller's own balance
        dispatcher.register(Commands.m_82127_("balance")
                .executes(ctx -> showOwnBalance(ctx.getSource())));

        // Alias: /bal shows the caller's own balance
        dispatcher.register(Commands.m_82127_("bal")
                .executes(ctx -> showOwnBalance(ctx.getSource())));
    }

    /**
     * Any exception while getting the caller as a player is treated as a non-player source, such
     * as the console, and ends with an error reply and result 0, before the store is touched.
     */
    private static int showOwnBalance(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        // The balance is read by the player's UUID, not by name, so a renamed player keeps their
        // money.
        double balance = EconomySavedData.get(source.m_81377_()).getBalance(player.m_20148_());
        // The reply goes straight to the player rather than through the source's feedback, so it
        // is never broadcast to operators.
        player.m_213846_(
                Component.m_237113_("Your balance: ")
                        .m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("$" + fmt(balance))
                                .m_130940_(ChatFormatting.GOLD)));
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 0.6f, 1.2f);
        return 1;
    }

    /**
     * The target must be online: the lookup by name returns null for anyone not connected, even if
     * they have a stored balance. The feedback is sent with false, unlike the true used by the
     * commands that change money, so this read-only query is not echoed to other operators.
     */
    private static int showPlayerBalance(CommandSourceStack source, String targetName) {
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(targetName);
        if (target == null) {
            source.m_81352_(Component.m_237113_("Player not found: " + targetName));
            return 0;
        }

        double balance = EconomySavedData.get(source.m_81377_()).getBalance(target.m_20148_());
        source.m_288197_(() ->
                Component.m_237113_(target.m_7755_().getString() + "'s balance: ")
                        .m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("$" + fmt(balance))
                                .m_130940_(ChatFormatting.GOLD)), false);
        return 1;
    }

    /**
     * Adds the amount through changeBalance and then reads the balance back, so both messages show
     * the stored result rather than a locally computed sum. For example, a balance of 5.00 given
     * 2.50 reports "New balance: $7.50" to the admin and "Balance: $7.50" to the target.
     */
    private static int giveMoney(CommandSourceStack source, String targetName, double amount) {
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(targetName);
        if (target == null) {
            source.m_81352_(Component.m_237113_("Player not found: " + targetName));
            return 0;
        }

        EconomySavedData eco = EconomySavedData.get(source.m_81377_());
        eco.changeBalance(target.m_20148_(), amount);
        double newBal = eco.getBalance(target.m_20148_());

        // Passing true lets the change be shown to other operators as well as to the admin who ran
        // it.
        source.m_288197_(() ->
                Component.m_237113_("Gave ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("$" + fmt(amount))
                                .m_130940_(ChatFormatting.GREEN))
                        .m_7220_(Component.m_237113_(" to ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(target.m_7755_().getString())
                                .m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(". New balance: $" + fmt(newBal))
                                .m_130940_(ChatFormatting.GRAY)), true);

        target.m_213846_(
                Component.m_237113_("An admin gave you ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("$" + fmt(amount))
                                .m_130940_(ChatFormatting.GREEN))
                        .m_7220_(Component.m_237113_(". Balance: $" + fmt(newBal))
                                .m_130940_(ChatFormatting.GRAY)));

        target.m_9236_().m_5594_(null, target.m_20183_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.2f);
        return 1;
    }

    /**
     * Like give, this finds the target online only and reads the new balance back after the
     * change.
     */
    private static int takeMoney(CommandSourceStack source, String targetName, double amount) {
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(targetName);
        if (target == null) {
            source.m_81352_(Component.m_237113_("Player not found: " + targetName));
            return 0;
        }

        EconomySavedData eco = EconomySavedData.get(source.m_81377_());
        double current = eco.getBalance(target.m_20148_());
        // The removal is capped at what the player has. For example, a balance of 3.00 with take
        // 5.00 removes 3.00, leaves 0.00 and uses the "Took all of" message.
        double actualTake = Math.min(amount, current); // cap at current balance
        eco.changeBalance(target.m_20148_(), -actualTake);
        double newBal = eco.getBalance(target.m_20148_());

        // This branch is taken only when the cap cut the amount. Taking exactly the whole balance,
        // such as 3.00 from 3.00, falls to the normal message.
        if (actualTake < amount) {
            source.m_288197_(() ->
                    Component.m_237113_("Took all of ").m_130940_(ChatFormatting.GRAY)
                            .m_7220_(Component.m_237113_(target.m_7755_().getString())
                                    .m_130940_(ChatFormatting.YELLOW))
                            .m_7220_(Component.m_237113_("'s balance (").m_130940_(ChatFormatting.GRAY))
                            .m_7220_(Component.m_237113_("$" + fmt(actualTake))
                                    .m_130940_(ChatFormatting.RED))
                            .m_7220_(Component.m_237113_("). They had less than $" + fmt(amount) + ".")
                            .m_130940_(ChatFormatting.GRAY)), true);
        } else {
            source.m_288197_(() ->
                    Component.m_237113_("Took ").m_130940_(ChatFormatting.GRAY)
                            .m_7220_(Component.m_237113_("$" + fmt(actualTake))
                                    .m_130940_(ChatFormatting.RED))
                            .m_7220_(Component.m_237113_(" from ").m_130940_(ChatFormatting.GRAY))
                            .m_7220_(Component.m_237113_(target.m_7755_().getString())
                                    .m_130940_(ChatFormatting.YELLOW))
                            .m_7220_(Component.m_237113_(". New balance: $" + fmt(newBal))
                                    .m_130940_(ChatFormatting.GRAY)), true);
        }

        // The target is told the amount actually removed, not the amount requested, so a capped
        // take shows the smaller figure.
        target.m_213846_(
                Component.m_237113_("An admin removed ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("$" + fmt(actualTake))
                                .m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_(" from your balance. Balance: $" + fmt(newBal))
                                .m_130940_(ChatFormatting.GRAY)));

        target.m_9236_().m_5594_(null, target.m_20183_(),
                SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8f, 1.0f);
        return 1;
    }

    /**
     * Overwrites the balance instead of adding to it. The argument's minimum keeps the amount at
     * 0.0 or more, and both messages show the requested amount without reading it back.
     */
    private static int setMoney(CommandSourceStack source, String targetName, double amount) {
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(targetName);
        if (target == null) {
            source.m_81352_(Component.m_237113_("Player not found: " + targetName));
            return 0;
        }

        EconomySavedData.get(source.m_81377_()).setBalance(target.m_20148_(), amount);

        source.m_288197_(() ->
                Component.m_237113_("Set ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(target.m_7755_().getString())
                                .m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_("'s balance to ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_("$" + fmt(amount))
                                .m_130940_(ChatFormatting.GOLD))
                        .m_7220_(Component.m_237113_(".").m_130940_(ChatFormatting.GRAY)), true);

        target.m_213846_(
                Component.m_237113_("An admin set your balance to ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("$" + fmt(amount))
                                .m_130940_(ChatFormatting.GOLD))
                        .m_7220_(Component.m_237113_(".").m_130940_(ChatFormatting.GRAY)));

        target.m_9236_().m_5594_(null, target.m_20183_(),
                SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 0.8f, 1.2f);
        return 1;
    }

    /**
     * Reuses setMoney with 0.0, so the lookup, the broadcast and the target's "set your balance to
     * $0.00" message are the same as for set.
     */
    private static int resetMoney(CommandSourceStack source, String targetName) {
        return setMoney(source, targetName, 0.0);
    }

    /**
     * Package-private so other command classes can reuse it. The Locale.US format always gives two
     * decimals with a dot and no grouping, whatever the server's locale; for example 1234.5
     * becomes "1234.50".
     */
    static String fmt(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
