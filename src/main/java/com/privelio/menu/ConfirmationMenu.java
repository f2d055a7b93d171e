/*
 * Presents a three-row chest screen where a player confirms or backs out of buying or cancelling
 * one auction listing, identified by auctionId. The constructor lays out the panel once. The click
 * handler then sends the confirm slot to confirmPurchase or confirmCancel, according to
 * actionType, and sends the back slot to the parent AuctionHouseMenu. Both confirm paths look the
 * listing up again in AuctionSavedData and reject stale or invalid cases with a message and a fail
 * sound; otherwise they hand over the item, remove the listing and reopen the parent screen.
 * Purchases also move money through EconomySavedData and either tell the seller directly or queue
 * a pending notification.
 */
package com.privelio.menu;

import com.privelio.auction.AuctionListing;
import com.privelio.auction.AuctionSavedData;
import com.privelio.economy.EconomySavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Confirmation screen for buying or cancelling a listing.
 *
 * BUY mode:   Confirm button (left). Cancel button (right).
 *             Confirm → subtract buyer, credit seller, transfer item, remove listing.
 *
 * CANCEL mode: Confirm button (left). Cancel button (right).
 *              Confirm → return item to seller, remove listing.
 *              No money is transferred.
 *
 * The cancel button returns to the correct parent screen.
 */
public class ConfirmationMenu extends ChestMenu {

    /**
     * Chooses the wording on the panel, which confirm path a click runs and which parent screen
     * the back button reopens.
     */
    public enum ActionType { BUY, CANCEL }

    /**
     * With 3 rows of 9, slots 11, 13 and 15 are the 3rd, 5th and 7th columns of the middle row (9
     * + 2, 9 + 4, 9 + 6), leaving a filler slot between each.
     */
    private static final int SLOT_CONFIRM    = 11;
    private static final int SLOT_ITEM       = 13;
    private static final int SLOT_CANCEL_BTN = 15;

    private final SimpleContainer container;
    private final ServerPlayer    serverPlayer;
    /**
     * Only the id is kept, not the listing, so every confirm reads the listing's current state
     * rather than what was shown when the screen opened.
     */
    private final int             auctionId;
    private final ActionType      actionType;

    /**
     * Supplies a fresh 27-slot container, matching the 3 rows passed to the superclass, so each
     * opened screen has its own panel.
     */
    public ConfirmationMenu(int containerId, Inventory playerInventory,
                            ServerPlayer player, int auctionId, ActionType actionType) {
        this(containerId, playerInventory, new SimpleContainer(27),
                player, auctionId, actionType);
    }

    private ConfirmationMenu(int containerId, Inventory playerInventory,
                              Container container, ServerPlayer player,
                              int auctionId, ActionType actionType) {
        super(MenuType.f_39959_, containerId, playerInventory, container, 3);
        this.container    = (SimpleContainer) container;
        this.serverPlayer = player;
        this.auctionId    = auctionId;
        this.actionType   = actionType;
        buildMenu();
    }

    /**
     * Runs once from the constructor, so the price, seller and expiry text reflect the moment the
     * screen opened and are not refreshed while it stays open.
     */
    private void buildMenu() {
        container.m_6211_();
        // All 27 slots get filler first, and the three writes that follow replace slots 11, 13 and
        // 15.
        for (int i = 0; i < 27; i++) container.m_6836_(i, filler());
        container.m_6836_(SLOT_CONFIRM,    confirmBtn());
        container.m_6836_(SLOT_ITEM,       centerItem());
        container.m_6836_(SLOT_CANCEL_BTN, cancelBtn());
        m_38946_();
    }

    // ── Panel builders ────────────────────────────────────────────────────────

    private ItemStack confirmBtn() {
        ItemStack s = new ItemStack(Items.f_41875_);
        setLore(s,
                Component.m_237113_(actionType == ActionType.BUY
                        ? "Confirm Purchase" : "Confirm Cancel")
                        .m_130940_(ChatFormatting.GREEN),
                List.of(Component.m_237113_("Click to confirm").m_130940_(ChatFormatting.GRAY)));
        return s;
    }

    private ItemStack cancelBtn() {
        ItemStack s = new ItemStack(Items.f_41937_);
        setLore(s,
                Component.m_237113_("Cancel").m_130940_(ChatFormatting.RED),
                List.of(Component.m_237113_("Click to go back").m_130940_(ChatFormatting.GRAY)));
        return s;
    }

    /**
     * Shows a copy of the listed stack with price, seller, expiry and an action hint as lore,
     * keeping the item's own name, or a placeholder titled Listing Not Found when the id no longer
     * resolves.
     */
    private ItemStack centerItem() {
        AuctionSavedData data    = AuctionSavedData.get(serverPlayer.m_284548_());
        AuctionListing   listing = data.getListing(auctionId);

        if (listing == null) {
            ItemStack s = new ItemStack(Items.f_42127_);
            setLore(s,
                    Component.m_237113_("Listing Not Found").m_130940_(ChatFormatting.RED),
                    List.of(Component.m_237113_("This listing no longer exists.")
                            .m_130940_(ChatFormatting.GRAY)));
            return s;
        }

        ItemStack display = listing.item.m_41777_();
        List<Component> lore = new ArrayList<>();
        lore.add(Component.m_237113_("Price: $" + fmt(listing.price)).m_130940_(ChatFormatting.GOLD));
        // Server listings show a fixed seller line and a warning, matching confirmPurchase, which
        // debits the buyer but credits nobody for them.
        if (listing.serverListing) {
            lore.add(Component.m_237113_("Seller: Server").m_130940_(ChatFormatting.LIGHT_PURPLE));
            lore.add(Component.m_237113_("Money from this purchase is voided")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        } else {
            lore.add(Component.m_237113_("Seller: " + listing.sellerName).m_130940_(ChatFormatting.AQUA));
        }
        boolean expired = data.isExpired(listing);
        lore.add(Component.m_237113_(fmtExpiry(listing))
                .m_130940_(expired ? ChatFormatting.RED : ChatFormatting.GRAY));
        if (actionType == ActionType.BUY) {
            lore.add(Component.m_237113_("Confirm to buy this item").m_130940_(ChatFormatting.GREEN));
        } else {
            // In CANCEL mode an expired listing is worded as a claim, because confirmCancel
            // accepts expired listings as well as live ones.
            lore.add(Component.m_237113_(expired
                    ? "Confirm to claim this expired item"
                    : "Confirm to cancel this listing").m_130940_(ChatFormatting.YELLOW));
        }
        setLore(display, display.m_41786_(), lore);
        return display;
    }

    /**
     * Returns Expired once AuctionSavedData reports the listing expired, otherwise the remaining
     * time in whole hours and minutes.
     */
    private String fmtExpiry(AuctionListing l) {
        AuctionSavedData data = AuctionSavedData.get(serverPlayer.m_284548_());
        if (data.isExpired(l)) return "Expired";
        // Remaining time is the expiry window minus the listing's age, clamped at zero. Example: a
        // 24-hour window (86,400,000 ms) and a listing 90 minutes old leave 81,000,000 ms, which
        // is 1350 whole minutes and prints as Expires in 22h:30m.
        long rem  = Math.max(0, data.getExpirationMs() - (System.currentTimeMillis() - l.createdTime));
        long mins = rem / 60000L;
        // Minutes are zero-padded to two digits and hours are not, so 65 minutes prints 1h:05m;
        // leftover seconds are dropped by the integer division above.
        return "Expires in " + (mins/60) + "h:" + String.format(Locale.US, "%02d", mins%60) + "m";
    }

    // ── Click handling ────────────────────────────────────────────────────────

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Clicks from anything other than a ServerPlayer are ignored, so the purchase, cancel and
        // navigation logic runs only for server-side players.
        if (!(player instanceof ServerPlayer sp)) return;

        if (slotId == SLOT_CONFIRM) {
            if (actionType == ActionType.BUY) confirmPurchase(sp);
            else confirmCancel(sp);
            return;
        }

        // The back button plays the page sound and returns to the main auction view in BUY mode or
        // to the player's own listings in CANCEL mode, with no checks on the listing.
        if (slotId == SLOT_CANCEL_BTN) {
            playPage(sp);
            if (actionType == ActionType.BUY) openMain(sp);
            else openYourListings(sp);
            return;
        }

        // Negative ids and ids of 27 or more lie outside the panel and still go to the superclass;
        // every other panel slot is inert, so the filler and the displayed item cannot be taken.
        if (slotId >= 0 && slotId < 27) return; // block all other chest slot clicks
        super.m_150399_(slotId, button, clickType, player);
    }

    // ── Buy confirmation ──────────────────────────────────────────────────────

    private void confirmPurchase(ServerPlayer buyer) {
        // Checks run in this order: listing gone, listing expired, buyer is the seller, balance
        // too low. Each failure messages the buyer, plays the fail sound and returns to the main
        // view before any money or item moves.
        AuctionSavedData data    = AuctionSavedData.get(buyer.m_284548_());
        AuctionListing   listing = data.getListing(auctionId);
        EconomySavedData eco     = EconomySavedData.get(buyer.f_8924_);

        if (listing == null) {
            buyer.m_213846_(Component.m_237113_("That listing no longer exists.")
                    .m_130940_(ChatFormatting.RED));
            playFail(buyer); openMain(buyer); return;
        }
        if (data.isExpired(listing)) {
            buyer.m_213846_(Component.m_237113_("That listing has expired.")
                    .m_130940_(ChatFormatting.RED));
            playFail(buyer); openMain(buyer); return;
        }
        if (listing.sellerId.equals(buyer.m_20148_())) {
            buyer.m_213846_(Component.m_237113_("You cannot buy your own listing.")
                    .m_130940_(ChatFormatting.RED));
            playFail(buyer); openMain(buyer); return;
        }

        double balance = eco.getBalance(buyer.m_20148_());
        // An equal balance passes: with 50.00 held and a price of 50.00, the buyer ends at 0.00.
        if (balance < listing.price) {
            buyer.m_213846_(Component.m_237113_("You do not have enough money.")
                    .m_130940_(ChatFormatting.RED));
            playFail(buyer); openMain(buyer); return;
        }

        // Subtract from buyer, credit seller (skipped for server listings)
        eco.changeBalance(buyer.m_20148_(), -listing.price);
        if (!listing.serverListing) {
            eco.changeBalance(listing.sellerId, listing.price);
        }

        // The buyer receives the stack returned by m_41777_ on the listing item. If the inventory
        // call returns false, that same stack is passed to m_36176_, so the purchase completes on
        // both branches.
        ItemStack give = listing.item.m_41777_();
        if (!buyer.m_150109_().m_36054_(give)) {
            buyer.m_36176_(give, false);
        }

        // Removal comes after the money and item transfer; the listing object stays in hand, so
        // the seller notice and the success message can still read its price and item.
        data.removeListing(auctionId);

        // Notify seller (skipped for server listings)
        if (!listing.serverListing) {
            notifySeller(data, buyer, listing, listing.price);
        }

        buyer.m_213846_(Component.m_237113_("Purchase successful! You paid $" + fmt(listing.price) + ".")
                .m_130940_(ChatFormatting.GREEN));
        playSuccess(buyer);
        openMain(buyer);
    }

    /**
     * listing.price is printed as the sale price and sellerAmt as the amount received;
     * confirmPurchase passes the price for both, so the two figures match.
     */
    private void notifySeller(AuctionSavedData data, ServerPlayer buyer,
                               AuctionListing listing, double sellerAmt) {
        String item     = listing.item.m_41786_().getString();
        String buyer_name = buyer.m_7755_().getString();
        // The seller is looked up by sellerId; a null result takes the queued branch below instead
        // of the live message and sound.
        ServerPlayer seller = buyer.f_8924_.m_6846_().m_11259_(listing.sellerId);

        if (seller != null) {
            seller.m_213846_(
                Component.m_237113_("[Sold] ").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_(buyer_name).m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(" bought your ").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(item).m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" for $" + fmt(listing.price) + ".")
                            .m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(" You received $" + fmt(sellerAmt) + ".")
                            .m_130940_(ChatFormatting.GREEN))
            );
            seller.m_9236_().m_5594_(null, seller.m_20183_(),
                    SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.2F);
        } else {
            // The queued text repeats the live message as one plain string without the colour
            // styling and is stored under the seller's id.
            data.addPendingNotification(listing.sellerId,
                    "[Sold] " + buyer_name + " bought your " + item
                            + " for $" + fmt(listing.price) + ". You received $" + fmt(sellerAmt) + ".");
        }
    }

    // ── Cancel confirmation ───────────────────────────────────────────────────

    private void confirmCancel(ServerPlayer player) {
        // Only the seller may confirm. Unlike a purchase there is no expiry check, so an expired
        // listing can still be taken back here. Failures return to the player's own listings.
        AuctionSavedData data    = AuctionSavedData.get(player.m_284548_());
        AuctionListing   listing = data.getListing(auctionId);

        if (listing == null) {
            player.m_213846_(Component.m_237113_("That listing no longer exists.")
                    .m_130940_(ChatFormatting.RED));
            playFail(player); openYourListings(player); return;
        }
        if (!listing.sellerId.equals(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("That is not your listing.")
                    .m_130940_(ChatFormatting.RED));
            playFail(player); openYourListings(player); return;
        }

        ItemStack ret = listing.item.m_41777_();
        if (!player.m_150109_().m_36054_(ret)) {
            player.m_36176_(ret, false);
        }

        // No money transactions on cancel or expire
        data.removeListing(auctionId);
        // The message is chosen after removeListing using the listing object still held, so an
        // expired listing reads as claimed and a live one as cancelled.
        player.m_213846_(Component.m_237113_(data.isExpired(listing)
                ? "Expired listing claimed." : "Listing cancelled.")
                .m_130940_(ChatFormatting.YELLOW));
        playCancel(player);
        openYourListings(player);
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    private void openMain(ServerPlayer p) {
        // Both parent screens are an AuctionHouseMenu built for the captured player p and differ
        // only in the boolean flag and the title; the lambda's own player argument is not used.
        p.m_5893_(new SimpleMenuProvider(
                (id, inv, pl) -> new AuctionHouseMenu(id, inv, p, false),
                Component.m_237113_("Auction House")));
    }

    private void openYourListings(ServerPlayer p) {
        p.m_5893_(new SimpleMenuProvider(
                (id, inv, pl) -> new AuctionHouseMenu(id, inv, p, true),
                Component.m_237113_("Your Listings")));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private ItemStack filler() {
        ItemStack s = new ItemStack(Items.f_42183_);
        setLore(s, Component.m_237113_(" "), List.of());
        return s;
    }

    /**
     * Writes the name and lore as serialized text components into the stack's display compound. An
     * existing compound is reused, so its other keys survive while Name and Lore are replaced. An
     * empty lore list stores an empty Lore list.
     */
    private void setLore(ItemStack stack, Component name, List<Component> lore) {
        CompoundTag tag  = stack.m_41784_();
        CompoundTag disp = tag.m_128425_("display", 10)
                ? tag.m_128469_("display") : new CompoundTag();
        disp.m_128359_("Name", Component.Serializer.m_130703_(name));
        ListTag lt = new ListTag();
        for (Component c : lore) lt.add(StringTag.m_129297_(Component.Serializer.m_130703_(c)));
        disp.m_128365_("Lore", lt);
        tag.m_128365_("display", disp);
        stack.m_41751_(tag);
    }

    private void playSuccess(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12275_,                 SoundSource.PLAYERS, 0.7F, 1.5F);
    }
    private void playFail(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12507_,                 SoundSource.PLAYERS, 0.8F, 1.0F);
    }
    private void playCancel(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11713_,                 SoundSource.PLAYERS, 0.8F, 1.0F);
    }
    private void playPage(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
    }
    /**
     * Always uses two decimals with a dot separator whatever the server locale, so 12.5 prints
     * 12.50 and 1234.567 prints 1234.57, without grouping.
     */
    private String fmt(double v) { return String.format(Locale.US, "%.2f", v); }

    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
