/*
 * Registers a "trade" command. With no argument it opens a player-selection menu for the caller.
 * With a one-word player argument it finds that player by name and passes both players to
 * TradeManager.sendRequest. Name suggestions come from the online player list and leave out the
 * caller when the source resolves to a player. Both paths return 0 when the source is not a
 * player, and 1 once they have handed off.
 */
package com.privelio.trade;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;

public class TradeCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("trade")
                .executes(ctx -> openPlayerList(ctx.getSource()))
                .then(Commands.m_82129_("player", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // Suggestions still have to work for sources that are not players, so a
                        // failed lookup leaves self null and the filter keeps every online name.
                        ServerPlayer self = null;
                        try { self = ctx.getSource().m_81375_(); } catch (Exception e) {}
                        // Suggest every online player except the one typing the command
                        ServerPlayer finalSelf = self;
                        List<String> names = ctx.getSource().m_81377_()
                            .m_6846_()
                            .m_11314_()
                            .stream()
                            .filter(p -> finalSelf == null || !p.m_20148_().equals(finalSelf.m_20148_()))
                            .map(p -> p.m_7755_().getString())
                            .toList();
                        return SharedSuggestionProvider.m_82970_(names, builder);
                    })
                    .executes(ctx -> sendTradeRequest(
                        ctx.getSource(),
                        StringArgumentType.getString(ctx, "player")
                    ))
                )
        );
    }

    private static int openPlayerList(CommandSourceStack source) {
        ServerPlayer player;
        // When the lookup throws, the source is told that only players may use the command and the
        // command returns 0 without opening anything.
        try { player = source.m_81375_(); }
        catch (Exception e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Only players can use this command."));
            return 0;
        }

        player.m_9236_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 0.8f, 1.2f);

        // The menu factory ignores the player it is given and captures the command's player, so
        // the list menu is always built for whoever ran the command.
        player.m_5893_(new SimpleMenuProvider(
            (containerId, playerInventory, menuPlayer) ->
                new TradePlayerListMenu(containerId, playerInventory, player),
            net.minecraft.network.chat.Component.m_237113_("Trade — Select a Player")
        ));
        return 1;
    }

    private static int sendTradeRequest(CommandSourceStack source, String targetName) {
        ServerPlayer sender;
        try { sender = source.m_81375_(); }
        catch (Exception e) {
            source.m_81352_(net.minecraft.network.chat.Component.m_237113_("Only players can use this command."));
            return 0;
        }

        // The typed name is looked up among online players, and null covers both offline and
        // misspelled names.
        ServerPlayer target = sender.f_8924_.m_6846_().m_11255_(targetName);
        if (target == null) {
            sender.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                "Could not find player: " + targetName)
                .m_130940_(net.minecraft.ChatFormatting.RED));
            return 0;
        }

        // Self-trade and already-trading checks happen in TradeManager, so this path returns 1
        // even when the request is refused there.
        TradeManager.sendRequest(sender, target);
        return 1;
    }
}
