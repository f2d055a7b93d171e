/*
 * Registers the /ah command tree and a separate /show command, and carries out each subcommand
 * against the persisted auction data. Player listing, admin listing and the price-bound admin
 * commands resolve the calling player, load AuctionSavedData from that player's level and then
 * read or change it. /ah search is the exception: it loads the data from the source's server
 * level, so it needs no player. Selling copies the main-hand stack into a new AuctionListing,
 * empties that slot, stores the listing and broadcasts it. The limits these paths rely on (minimum
 * and maximum price, blacklist, expiry, ID visibility) live in that shared saved data.
 */
package com.privelio.commands;

import com.privelio.auction.AuctionListing;
import com.privelio.auction.AuctionSavedData;
import com.privelio.economy.EconomySavedData;
import com.privelio.menu.AuctionHouseMenu;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only static methods and constants; command handlers return 1 on success and 0 on any rejection,
 * which is the result Brigadier reports for the command.
 */
public class AuctionCommand {

    // Fixed seller ID used for server-owned listings
    private static final UUID SERVER_SELLER_ID = UUID.nameUUIDFromBytes("MARLOWS_ECONOMY_SERVER".getBytes(StandardCharsets.UTF_8));
    /**
     * Checked only by the player sell path; admin sells ignore it.
     */
    private static final int    MAX_LISTINGS_PER_PLAYER  = 10;

    /**
     * Called once with the server's dispatcher; builds both command trees, and each leaf hands its
     * parsed arguments to one handler below.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Price arguments have a floor of 0.01, so zero and negative prices are rejected by the
        // parser before validatePrice runs. The whole admin branch is gated by a permission level
        // 2 check, so every node under it inherits that requirement.
        dispatcher.register(
            Commands.m_82127_("ah")
                .executes(ctx -> openGui(ctx.getSource()))
                .then(Commands.m_82127_("help")
                    .executes(ctx -> help(ctx.getSource())))
                .then(Commands.m_82127_("search")
                    .then(Commands.m_82129_("query", StringArgumentType.greedyString())
                        .executes(ctx -> search(
                            ctx.getSource(),
                            StringArgumentType.getString(ctx, "query")))))
                .then(Commands.m_82127_("sell")
                    .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(0.01))
                        .executes(ctx -> sell(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "price")))))
                .then(Commands.m_82127_("admin")
                    .requires(src -> src.m_6761_(2))
                    .then(Commands.m_82127_("sell")
                        .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(0.01))
                            .executes(ctx -> adminSell(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "price")))))
                    .then(Commands.m_82127_("min")
                        .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(0.01))
                            .executes(ctx -> setMinPrice(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "price")))))
                    .then(Commands.m_82127_("max")
                        .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(0.01))
                            .executes(ctx -> setMaxPrice(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "price")))))
                    .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                            .executes(ctx -> removeListing(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "id")))))
                    .then(Commands.m_82127_("clear")
                        .executes(ctx -> clearListings(ctx.getSource())))
                    .then(Commands.m_82127_("identify")
                        .executes(ctx -> toggleIdentify(ctx.getSource())))
                    .then(Commands.m_82127_("blacklist")
                        .executes(ctx -> blacklistHeldItem(ctx.getSource())))
                    .then(Commands.m_82127_("expire")
                        .then(Commands.m_82129_("hours", IntegerArgumentType.integer(1, 8760))
                            .executes(ctx -> setExpiration(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "hours"))))))
        );
        // /show is registered as its own top-level command so it can be used without the ah
        // prefix.
        dispatcher.register(
            Commands.m_82127_("show")
                .executes(ctx -> showItem(ctx.getSource()))
        );
    }

    // ---- /ah ----

    private static int openGui(CommandSourceStack source) {
        ServerPlayer player;
        // The player lookup throws when the source is not a player, for example the console; the
        // catch turns that into an error message and a 0 result.
        try { player = source.m_81375_(); }
        catch (Exception e) { source.m_81352_(Component.m_237113_("Only players can use this command.")); return 0; }

        // A null player argument means no listener is excluded, so the caller hears the sound
        // along with anyone nearby.
        player.m_9236_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 0.8f, 1.2f);
        // The menu factory captures the calling player and passes false as the last flag, the same
        // menu type other callers may open with different settings.
        player.m_5893_(new SimpleMenuProvider(
            (id, inv, p) -> new AuctionHouseMenu(id, inv, player, false),
            Component.m_237113_("Auction House")
        ));
        return 1;
    }

    private static int help(CommandSourceStack source) {
        // Feedback here passes false, so help lines go only to the caller and are not echoed to
        // operators.
        source.m_288197_(() -> Component.m_237113_("Marlow's Economy Commands").m_130940_(ChatFormatting.GOLD), false);
        sendHelp(source, "/ah",                     "Opens the auction house.");
        sendHelp(source, "/ah sell <price>",        "Lists the item in your hand.");
        sendHelp(source, "/show",                   "Showcases the item in your hand in chat.");
        sendHelp(source, "/pay <player> <amount>",  "Sends money to another player.");
        sendHelp(source, "/balance",                "Shows your current balance. Also /bal and /money.");
        sendHelp(source, "/moneytop",               "Shows the top 10 richest players. Also /baltop.");
        // Help text only; the rate and the named commands are implemented elsewhere, so this line
        // must be updated by hand if they change.
        sendHelp(source, "/redeem <amount>",         "Converts money into Paleo Tokens ($100 each).");
        sendHelp(source, "/convert",                "Converts held Paleo Tokens back into money.");
        sendHelp(source, "/trade <player>",         "Sends a trade request to another player.");
        // Uses the same permission level as the admin branch in register, so only callers who can
        // run the admin commands see their help.
        if (source.m_6761_(2)) {
            source.m_288197_(() -> Component.m_237113_("Admin Commands").m_130940_(ChatFormatting.RED), false);
            sendHelp(source, "/ah admin sell <price>",      "Lists the held item as a server listing (money voided).");
            sendHelp(source, "/ah admin min <price>",       "Sets the minimum auction price.");
            sendHelp(source, "/ah admin max <price>",       "Sets the maximum auction price.");
            sendHelp(source, "/ah admin remove <id>",       "Removes a listing by ID.");
            sendHelp(source, "/ah admin clear",             "Clears all auction listings.");
            sendHelp(source, "/ah admin identify",          "Toggles auction ID visibility.");
            sendHelp(source, "/ah admin blacklist",         "Toggles blacklist for the held item.");
            sendHelp(source, "/ah admin expire <hours>",    "Sets how many hours before listings expire (1-8760).");
            source.m_288197_(() -> Component.m_237113_("Money Admin Commands").m_130940_(ChatFormatting.RED), false);
            sendHelp(source, "/money <player>",                "Check another player's balance.");
            sendHelp(source, "/money give <player> <amt>",     "Give a player money.");
            sendHelp(source, "/money take <player> <amt>",     "Remove money from a player (min $0).");
            sendHelp(source, "/money set <player> <amt>",      "Set a player's exact balance.");
            sendHelp(source, "/money reset <player>",          "Reset a player's balance to $0.");
        }
        return 1;
    }

    /**
     * Writes one help line: the command in yellow followed by " - " and the description in gray.
     */
    private static void sendHelp(CommandSourceStack source, String cmd, String desc) {
        source.m_288197_(() -> Component.m_237113_(cmd).m_130940_(ChatFormatting.YELLOW)
            .m_7220_(Component.m_237113_(" - " + desc).m_130940_(ChatFormatting.GRAY)), false);
    }

    // ---- /ah sell <price> ----

    private static int sell(CommandSourceStack source, double price) {
        ServerPlayer player;
        try { player = source.m_81375_(); }
        catch (Exception e) { source.m_81352_(Component.m_237113_("Only players can use this command.")); return 0; }

        AuctionSavedData  data = AuctionSavedData.get(player.m_284548_());
        EconomySavedData.get(player.f_8924_);

        // Price bounds are checked first, so an out-of-range price is reported even when the
        // player is also at the listing limit or holding nothing.
        if (!validatePrice(player, data, price)) return 0;

        // The count is taken before the new listing is added, so a player with 10 active listings
        // is refused and one with 9 may list a tenth.
        if (data.countPlayerActiveListings(player.m_20148_()) >= MAX_LISTINGS_PER_PLAYER) {
            player.m_213846_(Component.m_237113_("You can only have " + MAX_LISTINGS_PER_PLAYER + " active listings at a time.").m_130940_(ChatFormatting.RED));
            playFail(player);
            return 0;
        }

        ItemStack held = player.m_21205_();
        // Nothing has been taken from the player at this point, so refusing here leaves the
        // inventory untouched.
        if (held.m_41619_()) { player.m_213846_(Component.m_237113_("You must hold an item to sell.").m_130940_(ChatFormatting.RED)); playFail(player); return 0; }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        // An item with no registry key skips the blacklist check and can still be listed.
        if (itemId != null && data.isItemBlacklisted(itemId)) {
            player.m_213846_(Component.m_237113_("This item cannot be sold on the auction house.").m_130940_(ChatFormatting.RED));
            playFail(player);
            return 0;
        }

        // The copy must be taken before the slot is emptied, otherwise the listing would hold the
        // stack that is about to be cleared from the inventory.
        ItemStack itemForSale = held.m_41777_();
        String itemName = itemForSale.m_41786_().getString();
        // Empties the selected hotbar slot, which holds the main-hand item, so the whole stack
        // moves into the listing.
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);

        // The next auction ID is requested inline, and the listing time is the current wall-clock
        // time in milliseconds, which expiry checks can measure from.
        AuctionListing listing = new AuctionListing(
            data.getNextAuctionId(), player.m_20148_(), player.m_7755_().getString(),
            itemForSale, price, System.currentTimeMillis());
        data.addListing(listing);

        // Counted after addListing, so the new listing is included: a player who had 3 active
        // listings sees "4/10".
        int active = data.countPlayerActiveListings(player.m_20148_());
        player.m_213846_(Component.m_237113_("Listed " + itemName + " for $" + fmt(price) + ".").m_130940_(ChatFormatting.GREEN));
        player.m_213846_(Component.m_237113_("You now have " + active + "/" + MAX_LISTINGS_PER_PLAYER + " active listings.").m_130940_(ChatFormatting.YELLOW));

        // Built once and sent to every player; the name and price are read from the copy and the
        // argument, not from the now-empty hand.
        Component broadcast = Component.m_237113_("[Auction] ").m_130940_(ChatFormatting.GOLD)
            .m_7220_(Component.m_237113_(player.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(" listed ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(Component.m_237113_(itemName).m_130940_(ChatFormatting.AQUA))
            .m_7220_(Component.m_237113_(" for ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(Component.m_237113_("$" + fmt(price)).m_130940_(ChatFormatting.GREEN))
            .m_7220_(Component.m_237113_("!").m_130940_(ChatFormatting.GRAY));

        MinecraftServer server = player.f_8924_;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            p.m_213846_(broadcast);
            // Everyone else gets the notification sound; the seller is skipped here because
            // playSuccess below plays its own sound for them.
            if (!p.m_20148_().equals(player.m_20148_()))
                p.m_9236_().m_5594_(null, p.m_20183_(),
                    SoundEvents.f_12019_, SoundSource.PLAYERS, 0.6f, 1.3f);
        }
        playSuccess(player);
        return 1;
    }

    // ---- /ah admin sell ----

    private static int adminSell(CommandSourceStack source, double price) {
        ServerPlayer player;
        try { player = source.m_81375_(); }
        catch (Exception e) { source.m_81352_(Component.m_237113_("Only players can use this command.")); return 0; }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        // Admin listings still obey the price bounds but skip the per-player limit and the
        // blacklist check that player sells apply.
        if (!validatePrice(player, data, price)) return 0;

        ItemStack held = player.m_21205_();
        if (held.m_41619_()) { player.m_213846_(Component.m_237113_("You must hold an item.").m_130940_(ChatFormatting.RED)); playFail(player); return 0; }

        ItemStack itemForSale = held.m_41777_();
        String itemName = itemForSale.m_41786_().getString();
        // As in sell, the hand slot is cleared only after the stack has been copied.
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);

        // Uses the fixed server seller ID and name, and passes true as the extra constructor
        // argument, which only this path supplies.
        data.addListing(new AuctionListing(
            data.getNextAuctionId(), SERVER_SELLER_ID, "Server",
            itemForSale, price, System.currentTimeMillis(), true));

        player.m_213846_(Component.m_237113_("Server listed " + itemName + " for $" + fmt(price) + ".").m_130940_(ChatFormatting.LIGHT_PURPLE));
        player.m_213846_(Component.m_237113_("Money from this listing will be voided when bought.").m_130940_(ChatFormatting.GRAY));
        playSuccess(player);
        return 1;
    }

    // ---- helpers ----

    private static boolean validatePrice(ServerPlayer player, AuctionSavedData data, double price) {
        // Both bounds are inclusive: a price exactly equal to the minimum or maximum passes. With
        // min 1.00 and max 500.00, 0.50 is refused with "Minimum auction price is $1.00." and
        // 500.00 is accepted.
        if (price < data.getMinPrice()) {
            player.m_213846_(Component.m_237113_("Minimum auction price is $" + fmt(data.getMinPrice()) + ".").m_130940_(ChatFormatting.RED));
            playFail(player); return false;
        }
        if (price > data.getMaxPrice()) {
            player.m_213846_(Component.m_237113_("Maximum auction price is $" + fmt(data.getMaxPrice()) + ".").m_130940_(ChatFormatting.RED));
            playFail(player); return false;
        }
        return true;
    }

    /** Shows the item in your hand in chat with a hover tooltip. */
    private static int showItem(CommandSourceStack source) {
        ServerPlayer player;
        try { player = source.m_81375_(); }
        catch (Exception e) { source.m_81352_(Component.m_237113_("Only players can use this command.")); return 0; }

        ItemStack held = player.m_21205_();
        if (held.m_41619_()) { player.m_213846_(Component.m_237113_("You must hold an item to showcase it.").m_130940_(ChatFormatting.RED)); playFail(player); return 0; }

        // The hover shows a copy, so the chat message keeps the item as it was when shown even if
        // the held stack later changes; nothing is removed from the inventory.
        ItemStack hover = held.m_41777_();

        // The item's display name carries an item-show hover event, so hovering it in chat shows
        // the item's tooltip.
        MutableComponent itemComp = hover.m_41786_().m_6881_()
            .m_130938_(s -> s.m_131144_(new HoverEvent(HoverEvent.Action.f_130832_, new HoverEvent.ItemStackInfo(hover))));
        
        MutableComponent msg = Component.m_237113_("[Showcase] ").m_130940_(ChatFormatting.GOLD)
            .m_7220_(player.m_5446_().m_6881_().m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(itemComp.m_130940_(ChatFormatting.AQUA));

        // A stack count is added only when more than one item is held: a stack of 16 appends "
        // x16", a single item appends nothing.
        if (hover.m_41613_() > 1) {
            msg.m_7220_(Component.m_237113_(" x" + hover.m_41613_()).m_130940_(ChatFormatting.GRAY));
        }

        // The showcase goes to every online player, while the sound below plays only at the
        // sender's position.
        for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_())
            p.m_213846_(msg);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.6f, 1.4f);
        return 1;
    }

    /** Toggles blacklist for the item in hand. */
    private static int blacklistHeldItem(CommandSourceStack source) {
        ServerPlayer player;
        try { player = source.m_81375_(); }
        catch (Exception e) { source.m_81352_(Component.m_237113_("Only players can use this command.")); return 0; }

        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            source.m_81352_(Component.m_237113_("Hold an item to blacklist it."));
            playFail(player); return 0;
        }

        // An item missing from the registry cannot be put on the keyed blacklist, so the command
        // stops here.
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        if (itemId == null) {
            source.m_81352_(Component.m_237113_("Could not find item ID."));
            playFail(player); return 0;
        }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        // The toggle returns the new state: true means the item is now blacklisted, which picks
        // the red wording, and false means it was removed from the list.
        boolean now = data.toggleBlacklistItem(itemId);
        // Passing true for the second argument allows the confirmation to be logged and shown to
        // other operators, as with the other admin changes below.
        source.m_288197_(() -> Component.m_237113_((now ? "Blacklisted" : "Un-blacklisted") + " item: " + itemId)
            .m_130940_(now ? ChatFormatting.RED : ChatFormatting.GREEN), true);
        playSuccess(player);
        return 1;
    }

    private static int setExpiration(CommandSourceStack source, int hours) {
        // Unlike the other handlers, a non-player source gets no error message here, only a 0
        // result.
        if (!(source.m_81373_() instanceof ServerPlayer player)) return 0;
        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        data.setExpirationHours(hours);
        // Pluralises the unit, so 1 gives "1 hour" and 48 gives "48 hours".
        source.m_288197_(() -> Component.m_237113_("Listing expiration set to " + hours + " hour" + (hours == 1 ? "" : "s") + ".").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }



    private static int setMaxPrice(CommandSourceStack source, double price) {
        ServerPlayer player;
        try { player = source.m_81375_(); }
        catch (Exception e) { source.m_81352_(Component.m_237113_("Only players can use this command.")); return 0; }
        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        // Checked against the stored minimum so the bounds never cross; equal values are allowed.
        // With min 5.00, a max of 4.00 is refused and a max of 5.00 is accepted, which limits
        // every new listing to exactly 5.00.
        if (price < data.getMinPrice()) { source.m_81352_(Component.m_237113_("Max cannot be lower than min.")); return 0; }
        data.setMaxPrice(price);
        source.m_288197_(() -> Component.m_237113_("Max price set to $" + fmt(price) + "."), true);
        return 1;
    }

    private static int setMinPrice(CommandSourceStack source, double price) {
        ServerPlayer player;
        try { player = source.m_81375_(); }
        catch (Exception e) { source.m_81352_(Component.m_237113_("Only players can use this command.")); return 0; }
        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        // Mirror of the check in setMaxPrice: a new minimum may equal the current maximum but not
        // exceed it.
        if (price > data.getMaxPrice()) { source.m_81352_(Component.m_237113_("Min cannot be higher than max.")); return 0; }
        data.setMinPrice(price);
        source.m_288197_(() -> Component.m_237113_("Min price set to $" + fmt(price) + "."), true);
        return 1;
    }

    private static int removeListing(CommandSourceStack source, int auctionId) {
        ServerPlayer player;
        try { player = source.m_81375_(); }
        catch (Exception e) { source.m_81352_(Component.m_237113_("Only players can use this command.")); return 0; }
        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        // The ID is looked up first so an unknown ID gets an error and a 0 result instead of
        // reporting success.
        if (data.getListing(auctionId) == null) {
            source.m_81352_(Component.m_237113_("No listing with ID " + auctionId + ".")); return 0;
        }
        data.removeListing(auctionId);
        source.m_288197_(() -> Component.m_237113_("Removed listing " + auctionId + "."), true);
        return 1;
    }

    private static int clearListings(CommandSourceStack source) {
        ServerPlayer player;
        try { player = source.m_81375_(); }
        catch (Exception e) { source.m_81352_(Component.m_237113_("Only players can use this command.")); return 0; }
        AuctionSavedData.get(player.m_284548_()).clearListings();
        source.m_288197_(() -> Component.m_237113_("Cleared all auction listings."), true);
        return 1;
    }

    private static int toggleIdentify(CommandSourceStack source) {
        ServerPlayer player;
        try { player = source.m_81375_(); }
        catch (Exception e) { source.m_81352_(Component.m_237113_("Only players can use this command.")); return 0; }
        // The toggle returns the state after the flip, which chooses between "visible" and
        // "hidden".
        boolean v = AuctionSavedData.get(player.m_284548_()).toggleIdsVisible();
        source.m_288197_(() -> Component.m_237113_("Auction IDs are now " + (v ? "visible" : "hidden") + "."), true);
        return 1;
    }

    /**
     * Same sound call as playFail but with a different sound and a higher pitch; the null player
     * means the caller and nearby players all hear it.
     */
    private static void playSuccess(ServerPlayer p) { p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.2f); }
    private static int search(CommandSourceStack source, String query) {
        // Loads the data through the source's server rather than a player, so search also works
        // from the console.
        AuctionSavedData data = AuctionSavedData.get(source.m_81377_().m_129783_());
        // Lowercasing both the query and the names with the root locale makes the match
        // case-insensitive regardless of server locale, so "DIAMOND" matches "Diamond Sword".
        String q = query.toLowerCase(Locale.ROOT);
        // Expired listings are skipped, matches are by substring of the display name, and results
        // are ordered from cheapest up and capped at 10.
        List<AuctionListing> results = data.getListings().stream()
            .filter(l -> !data.isExpired(l))
            .filter(l -> l.item.m_41786_().getString().toLowerCase(Locale.ROOT).contains(q))
            .sorted(Comparator.comparingDouble(l -> l.price))
            .limit(10)
            .toList();

        if (results.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No listings found for: " + query).m_130940_(ChatFormatting.RED), false);
            // No match gives 0, so the command counts as failed even though a message was sent.
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Search results for: \"" + query + "\"").m_130940_(ChatFormatting.GOLD), false);
        for (int i = 0; i < results.size(); i++) {
            AuctionListing l = results.get(i);
            // Copied into locals because the feedback lambda below can only capture effectively
            // final values, not the loop counter.
            int rank = i + 1;
            String itemName = l.item.m_41786_().getString();
            source.m_288197_(() -> Component.m_237113_("#" + rank + " ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(itemName).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" — $" + fmt(l.price)).m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_(" (Seller: " + l.sellerName + ")").m_130940_(ChatFormatting.DARK_GRAY)), false);
        }
        // Show "more results" hint if there are more
        long total = data.getListings().stream()
            .filter(l -> !data.isExpired(l))
            .filter(l -> l.item.m_41786_().getString().toLowerCase(Locale.ROOT).contains(q))
            .count();
        if (total > 10) {
            source.m_288197_(() -> Component.m_237113_("Showing 10 of " + total + " results. Open /ah to browse all.").m_130940_(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    /**
     * Failure counterpart of playSuccess, using a different sound at normal pitch.
     */
    private static void playFail(ServerPlayer p) { p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8f, 1.0f); }
    /**
     * Locale.US fixes the decimal point, and two decimals are always shown, so 12.5 becomes
     * "12.50" whatever the server's default locale.
     */
    private static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }
}
