/*
 * Builds a server-side chest interface that lists auction listings, either all unexpired listings
 * for browsing or only the viewing player's own, with one row of controls after the listing slots.
 * refreshMenu rebuilds the whole display from AuctionSavedData each time: it filters and sorts a
 * copy of the listings, clamps currentPage, copies one page into the container and redraws the
 * control row. Clicks are routed by slot index. Control slots change sortMode or currentPage and
 * then refresh, and the book slot opens the opposite view. A listing slot reads the AuctionId tag
 * stamped on its displayed stack and opens a ConfirmationMenu to buy or cancel.
 */
package com.privelio.menu;

import com.privelio.auction.AuctionListing;
import com.privelio.auction.AuctionSavedData;
import com.privelio.economy.EconomySavedData;

import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class AuctionHouseMenu extends ChestMenu {
    /**
     * Used in this class only as the denominator of the "Active" count on the book item.
     */
    private static final int MAX_LISTINGS_PER_PLAYER = 10;
    
    private final SimpleContainer auctionContainer;
    private final ServerPlayer serverPlayer;
    /**
     * Fixed at construction, it selects row count, page size, the listing filter, the click action
     * and the labels. Switching views opens a new menu instead of flipping this flag.
     */
    private final boolean viewingOwnListings;
    
    // --- Constants ---
    private static final int MAIN_ROWS = 6;
    private static final int YOUR_ROWS = 3;
    private static final int MAIN_SIZE = MAIN_ROWS * 9;
    private static final int YOUR_SIZE = YOUR_ROWS * 9;
    /**
     * Page sizes are the container size minus one row (54 - 9 = 45, 27 - 9 = 18), so listings fill
     * every row but the last, which is the control row.
     */
    private static final int MAIN_PAGE = 45;
    private static final int YOUR_PAGE = 18;
    
    private int getPageSize() { return viewingOwnListings ? YOUR_PAGE : MAIN_PAGE; }
    /**
     * The control row starts right after the page slots, so it equals the page size: slots 45..53
     * in the browse view and 18..26 in the own view.
     */
    private int getControlRowStart() { return viewingOwnListings ? YOUR_PAGE : MAIN_PAGE; }
    
    // --- Control Row Slots ---
    private int slotYourListings() { return getControlRowStart() + 0; }
    /**
     * Offsets 0 to 7 from the row start hold controls and offset 8 only ever holds filler. In the
     * browse view: book 45, newest 46, cheapest 47, previous 48, balance 49, next 50, expensive
     * 51, name 52.
     */
    private int slotSortNewest() { return getControlRowStart() + 1; }
    private int slotSortCheapest() { return getControlRowStart() + 2; }
    private int slotPrevious() { return getControlRowStart() + 3; }
    private int slotBalance() { return getControlRowStart() + 4; }
    private int slotNext() { return getControlRowStart() + 5; }
    private int slotSortExpensive() { return getControlRowStart() + 6; }
    private int slotSortName() { return getControlRowStart() + 7; }

    // --- State ---
    private int currentPage = 0;
    /**
     * Page and sort live only in this menu instance. Every sort click resets the page to 0.
     */
    private SortMode sortMode = SortMode.NEWEST;
    
    private enum SortMode { NEWEST, CHEAPEST, EXPENSIVE, NAME }
    
    // --- Constructors ---
    
    public AuctionHouseMenu(int containerId, Inventory playerInventory, ServerPlayer serverPlayer, boolean viewingOwnListings) {
        // The container is sized to match the view: 27 slots for own listings, 54 for browsing.
        this(containerId, playerInventory, new SimpleContainer(viewingOwnListings ? YOUR_SIZE : MAIN_SIZE), serverPlayer, viewingOwnListings);
    }

    private AuctionHouseMenu(int containerId, Inventory playerInventory, Container container, ServerPlayer serverPlayer, boolean viewingOwnListings) {
        super(viewingOwnListings ? MenuType.f_39959_ : MenuType.f_39962_, containerId, playerInventory, container, viewingOwnListings ? YOUR_ROWS : MAIN_ROWS);
        // The cast holds because the public constructor, the only caller, always passes a
        // SimpleContainer.
        this.auctionContainer = (SimpleContainer) container;
        this.serverPlayer = serverPlayer;
        this.viewingOwnListings = viewingOwnListings;
        // Runs last because refreshMenu reads serverPlayer and viewingOwnListings, which must
        // already be assigned.
        refreshMenu();
    }
    
    // --- Menu Management ---
    
    private void refreshMenu() {
        auctionContainer.m_6211_();
        
        List<AuctionListing> listings = getVisibleListings();
        // Ceiling division with a floor of one page. For example, 46 listings at 45 per page give
        // (46 + 44) / 45 = 2 pages, and 0 listings give 0, raised to 1.
        int totalPages = Math.max(1, (listings.size() + getPageSize() - 1) / getPageSize());
        // Pulls the page back in range when listings shrank since the last draw. If currentPage is
        // 1 and only one page remains, it becomes 0.
        currentPage = Math.max(0, Math.min(currentPage, totalPages - 1));
        
        int startIndex = currentPage * getPageSize();
        int endIndex = Math.min(startIndex + getPageSize(), listings.size());
        
        for (int i = startIndex; i < endIndex; i++) {
            // Slots are relative to the page start, so on page index 1 of the browse view listing
            // 45 lands in slot 0.
            auctionContainer.m_6836_(i - startIndex, createListingItem(listings.get(i)));
        }
        
        fillControlRow(totalPages);
        
        m_38946_();
    }
    
    /**
     * Works on a new ArrayList, so removeIf and sort never reorder or shrink the list held by the
     * saved data.
     */
    private List<AuctionListing> getVisibleListings() {
        AuctionSavedData data = AuctionSavedData.get(serverPlayer.m_284548_());
        List<AuctionListing> listings = new ArrayList<>(data.getListings());
        
        if (!viewingOwnListings) {
            listings.removeIf(data::isExpired);
        } else {
            // The own view keeps expired listings so they can be claimed. It drops only those
            // whose sellerId differs from the viewing player's id.
            listings.removeIf(listing -> !listing.sellerId.equals(serverPlayer.m_20148_()));
        }
        
        switch (sortMode) {
            // Treats a higher auctionId as newer and shows it first.
            case NEWEST -> listings.sort(Comparator.comparingInt((AuctionListing listing) -> listing.auctionId).reversed());
            case CHEAPEST -> listings.sort(Comparator.comparingDouble(listing -> listing.price));
            case EXPENSIVE -> listings.sort(Comparator.comparingDouble((AuctionListing listing) -> listing.price).reversed());
            // Lowercasing with Locale.US makes the order ignore case. List.sort is stable, so
            // equal names keep their prior order.
            case NAME -> listings.sort(Comparator.comparing(listing -> listing.item.m_41786_().getString().toLowerCase(Locale.US)));
        }
        
        return listings;
    }
    
    private void fillControlRow(int totalPages) {
        int controlStart = getControlRowStart();
        // Every control slot gets filler first, so the hidden previous and next buttons and offset
        // 8 show filler.
        for (int i = controlStart; i < controlStart + 9; i++) {
            auctionContainer.m_6836_(i, filler());
        }
        
        auctionContainer.m_6836_(slotYourListings(), bookItem());
        auctionContainer.m_6836_(slotSortNewest(), sortItem(Items.f_42524_, "Newest First", SortMode.NEWEST));
        auctionContainer.m_6836_(slotSortCheapest(), sortItem(Items.f_42616_, "Cheapest First", SortMode.CHEAPEST));
        // Labels use 1-based numbers: from index 2 (page 3) the previous button reads "Page 2",
        // and from index 0 the next button reads "Page 2".
        if (currentPage > 0) auctionContainer.m_6836_(slotPrevious(), pageItem(currentPage));
        auctionContainer.m_6836_(slotBalance(), balanceItem());
        if (currentPage < totalPages - 1) auctionContainer.m_6836_(slotNext(), pageItem(currentPage + 2));
        auctionContainer.m_6836_(slotSortExpensive(), sortItem(Items.f_42417_, "Most Expensive First", SortMode.EXPENSIVE));
        auctionContainer.m_6836_(slotSortName(), sortItem(Items.f_42656_, "Item Name A-Z", SortMode.NAME));
    }
    
    private ItemStack createListingItem(AuctionListing listing) {
        ItemStack display = listing.item.m_41777_();
        // This tag is how the click handler maps a clicked slot back to its listing.
        display.m_41784_().m_128405_("AuctionId", listing.auctionId);
        
        List<Component> lore = new ArrayList<>();
        AuctionSavedData data = AuctionSavedData.get(serverPlayer.m_284548_());
        if (data.areIdsVisible()) {
            lore.add(Component.m_237113_("ID: " + listing.auctionId).m_130940_(ChatFormatting.DARK_GRAY));
        }
        lore.add(Component.m_237113_("Price: $" + String.format(Locale.US, "%.2f", listing.price)).m_130940_(ChatFormatting.GOLD));
        // Server listings show "Server" instead of sellerName.
        lore.add(Component.m_237113_("Seller: " + (listing.serverListing ? "Server" : listing.sellerName)).m_130940_(listing.serverListing ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA));
        boolean expired = data.isExpired(listing);
        lore.add(Component.m_237113_(formatExpiration(listing, data)).m_130940_(expired ? ChatFormatting.RED : ChatFormatting.GRAY));
        if (viewingOwnListings) {
            // In the own view, expired listings are claimed and active ones are cancelled.
            lore.add(Component.m_237113_(expired ? "Click to claim this expired item" : "Click to cancel this listing").m_130940_(expired ? ChatFormatting.YELLOW : ChatFormatting.RED));
        } else {
            lore.add(Component.m_237113_("Click to buy").m_130940_(ChatFormatting.GREEN));
        }
        
        setLore(display, display.m_41786_(), lore);
        
        return display;
    }
    
    private String formatExpiration(AuctionListing listing, AuctionSavedData data) {
        if (data.isExpired(listing)) return "Expired";
        // Remaining time is the expiration window minus the time elapsed since createdTime,
        // floored at 0. With an 86,400,000 ms window and 3,600,000 ms elapsed, this gives
        // 82,800,000 ms, which is 1380 minutes and shows as "Expires in 23h:00m".
        long remainingMs = Math.max(0, data.getExpirationMs() - (System.currentTimeMillis() - listing.createdTime));
        long minutes = remainingMs / 60000;
        // Hours are not capped and minutes are zero-padded to two digits.
        return "Expires in " + (minutes / 60) + "h:" + String.format(Locale.US, "%02d", minutes % 60) + "m";
    }
    
    // --- Item Creators ---
    
    private ItemStack bookItem() {
        ItemStack stack = new ItemStack(Items.f_42517_);
        AuctionSavedData data = AuctionSavedData.get(serverPlayer.m_284548_());
        // Both counts appear on the book in either view.
        int activeListings = data.countPlayerActiveListings(serverPlayer.m_20148_());
        int expiredListings = data.countPlayerExpiredListings(serverPlayer.m_20148_());
        setLore(stack, Component.m_237113_(viewingOwnListings ? "Browse Auctions" : "Your Listings").m_130940_(ChatFormatting.GOLD), List.of(
                Component.m_237113_(viewingOwnListings ? "Click to return to the auction house" : "Click to view and cancel your listings").m_130940_(ChatFormatting.GRAY),
                Component.m_237113_("Active: " + activeListings + " / " + MAX_LISTINGS_PER_PLAYER).m_130940_(ChatFormatting.YELLOW),
                Component.m_237113_("Expired: " + expiredListings).m_130940_(ChatFormatting.RED)
        ));
        return stack;
    }
    
    private ItemStack sortItem(Item item, String name, SortMode mode) {
        ItemStack stack = new ItemStack(item);
        // The active sort mode is shown green and the others yellow.
        setLore(stack, Component.m_237113_(name).m_130940_(sortMode == mode ? ChatFormatting.GREEN : ChatFormatting.YELLOW), 
                List.of(Component.m_237113_("Click to sort").m_130940_(ChatFormatting.GRAY)));
        return stack;
    }
    
    private ItemStack pageItem(int pageNumber) {
        ItemStack stack = new ItemStack(Items.f_42516_);
        setLore(stack, Component.m_237113_("Page " + Math.max(1, pageNumber)).m_130940_(ChatFormatting.YELLOW), 
                List.of(Component.m_237113_("Click to go to page " + Math.max(1, pageNumber)).m_130940_(ChatFormatting.GRAY)));
        return stack;
    }
    
    private ItemStack balanceItem() {
        ItemStack stack = new ItemStack(Items.f_42206_);
        // The balance is read on each refresh, so it only updates when refreshMenu runs.
        double balance = EconomySavedData.get(serverPlayer.f_8924_).getBalance(serverPlayer.m_20148_());
        setLore(stack, Component.m_237113_("Balance: $" + String.format(Locale.US, "%.2f", balance)).m_130940_(ChatFormatting.GOLD), List.of());
        return stack;
    }
    
    private ItemStack filler() {
        ItemStack stack = new ItemStack(Items.f_42183_);
        // A single space gives filler a blank name.
        setLore(stack, Component.m_237113_(" "), List.of());
        return stack;
    }
    
    private void setLore(ItemStack stack, Component name, List<Component> lore) {
        CompoundTag tag = stack.m_41784_();
        // Reuses an existing "display" compound (NBT type 10) so its other entries survive. Name
        // is overwritten and Lore is fully replaced.
        CompoundTag display = tag.m_128425_("display", 10) ? tag.m_128469_("display") : new CompoundTag();
        // Name and each lore line are stored as serialized component JSON strings.
        display.m_128359_("Name", Component.Serializer.m_130703_(name));
        ListTag lore_tag = new ListTag();
        for (Component comp : lore) {
            lore_tag.add(StringTag.m_129297_(Component.Serializer.m_130703_(comp)));
        }
        display.m_128365_("Lore", lore_tag);
        tag.m_128365_("display", display);
        stack.m_41751_(tag);
    }
    
    // --- Click Handling ---
    
    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Clicks from non-server players are dropped without calling super.
        if (!(player instanceof ServerPlayer sp)) return;
        
        int controlStart = getControlRowStart();
        int totalSlots = viewingOwnListings ? YOUR_SIZE : MAIN_SIZE;
        
        // Slots outside this container, including negative ids, get the default handling.
        if (slotId < 0 || slotId >= totalSlots) {
            super.m_150399_(slotId, button, clickType, player);
            return;
        }
        
        // Control slots
        if (slotId == slotYourListings()) {
            playOpen(sp); openOther(sp); return;
        }
        if (slotId == slotSortNewest()) {
            // Each sort change goes back to the first page before redrawing.
            sortMode = SortMode.NEWEST; currentPage = 0; playPage(sp); refreshMenu(); return;
        }
        if (slotId == slotSortCheapest()) {
            sortMode = SortMode.CHEAPEST; currentPage = 0; playPage(sp); refreshMenu(); return;
        }
        if (slotId == slotSortExpensive()) {
            sortMode = SortMode.EXPENSIVE; currentPage = 0; playPage(sp); refreshMenu(); return;
        }
        if (slotId == slotSortName()) {
            sortMode = SortMode.NAME; currentPage = 0; playPage(sp); refreshMenu(); return;
        }
        if (slotId == slotPrevious()) {
            // On the first page this slot holds filler, so the guard makes the click do nothing.
            if (currentPage > 0) { currentPage--; playPage(sp); refreshMenu(); } return;
        }
        if (slotId == slotNext()) {
            // The page count is recomputed from fresh data, since listings may have changed since
            // the last draw.
            List<AuctionListing> all = getVisibleListings();
            int totalPages = Math.max(1, (all.size() + getPageSize() - 1) / getPageSize());
            if (currentPage < totalPages - 1) { currentPage++; playPage(sp); refreshMenu(); } return;
        }
        // The balance slot and filler slots are inert. The range check also covers offset 8.
        if (slotId == slotBalance() || (slotId >= controlStart && slotId < controlStart + 9)) {
            return;
        }
        
        // Main area - listings
        if (slotId < getPageSize()) {
            ItemStack clicked = auctionContainer.m_8020_(slotId);
            // Empty slots past the last listing, and stacks without an AuctionId tag, are ignored.
            if (clicked.m_41619_() || !clicked.m_41782_() || !clicked.m_41783_().m_128441_("AuctionId")) return;
            int aId = clicked.m_41783_().m_128451_("AuctionId");
            playOpen(sp);
            // The view decides the action: cancel or claim your own listing, or buy from the
            // browse view.
            if (viewingOwnListings) openCancel(sp, aId);
            else openBuy(sp, aId);
        }
    }
    
    private void openBuy(ServerPlayer p, int aId) {
        p.m_5893_(new SimpleMenuProvider((id, inv, pl) -> 
                new ConfirmationMenu(id, inv, p, aId, ConfirmationMenu.ActionType.BUY), 
                Component.m_237113_("Confirm Purchase")));
    }
    
    private void openCancel(ServerPlayer p, int aId) {
        AuctionSavedData data = AuctionSavedData.get(p.m_284548_());
        AuctionListing listing = data.getListing(aId);
        // A missing listing falls back to the "Confirm Cancel" title.
        String title = listing != null && data.isExpired(listing) ? "Claim Expired Item" : "Confirm Cancel";
        p.m_5893_(new SimpleMenuProvider((id, inv, pl) ->
                new ConfirmationMenu(id, inv, p, aId, ConfirmationMenu.ActionType.CANCEL), 
                Component.m_237113_(title)));
    }
    
    /**
     * A fresh menu is opened with the opposite flag, so sort and page reset to NEWEST and 0.
     */
    private void openOther(ServerPlayer p) {
        if (viewingOwnListings) {
            p.m_5893_(new SimpleMenuProvider((id, inv, pl) -> new AuctionHouseMenu(id, inv, p, false), Component.m_237113_("Auction House")));
        } else {
            p.m_5893_(new SimpleMenuProvider((id, inv, pl) -> new AuctionHouseMenu(id, inv, p, true), Component.m_237113_("Your Listings")));
        }
    }
    
    private void playOpen(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 0.8f, 1.2f);
    }
    
    private void playPage(ServerPlayer p) {
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11713_, SoundSource.PLAYERS, 0.8f, 1.0f);
    }
    
    /**
     * Returns one fixed stack for every player and index, ignoring the slot entirely.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
