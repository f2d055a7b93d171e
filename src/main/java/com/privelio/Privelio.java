/*
 * Serves as the mod entry point: the constructor registers the common config file and puts this
 * object and a ShopEvents instance on the Forge event bus, after which three handlers react to
 * game events. Command registration hands the same dispatcher to six command classes. On logout,
 * two RequestManager calls clear the player's request state and any open trade is cancelled. On
 * login, the player is recorded in the economy data and given the configured starting balance the
 * first time. They are then shown their balance, any queued payment and auction messages, and a
 * count of expired listings to claim.
 */
package com.privelio;

import com.privelio.auction.AuctionSavedData;
import com.privelio.commands.AuctionCommand;
import com.privelio.commands.BalanceCommand;
import com.privelio.commands.MoneyTopCommand;
import com.privelio.commands.PayCommand;
import com.privelio.commands.RequestCommand;
import com.privelio.config.EconomyConfig;
import com.privelio.economy.EconomySavedData;
import com.privelio.economy.RequestManager;
import com.privelio.shop.ShopEvents;
import com.privelio.trade.TradeCommand;
import com.privelio.trade.TradeManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod(Privelio.MOD_ID)
public class Privelio {
    public static final String MOD_ID = "privelio";

    public Privelio() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,
                EconomyConfig.SPEC, "privelio.toml");
        // Registering this instance is what lets the three @SubscribeEvent methods below receive
        // events; without it none of them would run.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new ShopEvents());
    }

    @SubscribeEvent
    public void onCommandRegister(RegisterCommandsEvent event) {
        AuctionCommand.register(event.getDispatcher());
        TradeCommand.register(event.getDispatcher());
        MoneyTopCommand.register(event.getDispatcher());
        PayCommand.register(event.getDispatcher());
        BalanceCommand.register(event.getDispatcher());
        RequestCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only ServerPlayer entities are handled; any other entity type passes through untouched.
        if (event.getEntity() instanceof ServerPlayer player) {
            RequestManager.clearRequestsFrom(player.m_20148_());
            RequestManager.clear(player.m_20148_());
            // A trade still open is cancelled while the player is online, so their offer comes back
            // to them; once they are gone it could not be returned.
            TradeManager.cancelTrade(player, true);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Returns early for anything that is not a ServerPlayer, so every lookup below has the
        // server, level and UUID it needs.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        EconomySavedData eco = EconomySavedData.get(player.f_8924_);
        AuctionSavedData auc = AuctionSavedData.get(player.m_284548_());
        eco.rememberPlayer(player.m_20148_(), player.m_7755_().getString());
        // The id is marked initialized before the balance is set, so the starting amount applies
        // only on the first login that finds the id unmarked. A configured starting balance of 0
        // or less leaves the balance as it is.
        if (!eco.hasInitialized(player.m_20148_())) {
            eco.markInitialized(player.m_20148_());
            double startingBalance = EconomyConfig.STARTING_BALANCE.get();
            if (startingBalance > 0.0) {
                eco.setBalance(player.m_20148_(), startingBalance);
            }
        }

        double balance = eco.getBalance(player.m_20148_());
        // The value is formatted to two decimals, so a balance of 12.5 prints as "Balance:
        // $12.50".
        player.m_213846_(Component.m_237113_("Balance: $" + String.format("%.2f", balance))
                .m_130940_(ChatFormatting.GOLD));

        // Payment messages queued while the player was away are read and removed in one call, so
        // each one is shown once.
        for (String msg : eco.getAndClearPendingPayNotifications(player.m_20148_())) {
            player.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.GREEN));
        }

        List<String> notifications = auc.getAndClearPendingNotifications(player.m_20148_());
        for (String msg : notifications) {
            player.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.GREEN));
        }

        // Uses the auction data's configured expiry window; a count of 1 prints "listing" and a
        // count of 3 prints "listings".
        int expiredCount = auc.countPlayerExpiredListings(player.m_20148_());
        if (expiredCount > 0) {
            player.m_213846_(Component.m_237113_("You have " + expiredCount + " expired auction listing"
                    + (expiredCount == 1 ? "" : "s") + " to claim.").m_130940_(ChatFormatting.YELLOW));
        }
    }
}
