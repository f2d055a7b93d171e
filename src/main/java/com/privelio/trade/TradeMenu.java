/*
 * Renders a two-sided trade screen for one player on a 54-slot chest grid and turns clicks on it
 * into changes to a shared TradeSession. The grid holds no real items. refreshMenu wipes it and
 * redraws it from the session each time: the viewer's own 12 offer entries on the left, the other
 * side's on the right, a divider with the cancel button in the middle, and a bottom row of money
 * controls. Each click handler edits the session and then asks TradeManager to refresh the
 * session, so both players' screens are redrawn from the same state. Construction registers the
 * menu with TradeManager, and removal unregisters it and cancels an unfinished trade.
 */
package com.privelio.trade;

import com.privelio.economy.EconomySavedData;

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
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TradeMenu extends ChestMenu {
    /**
     * Position i here shows index i of the viewer's own session container, so the left block is
     * columns 0 to 2 of rows 0 to 3. Slot 19, for example, maps to index 7.
     */
    private static final int[] LEFT_OFFER_SLOTS = {0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 28, 29};
    /**
     * Columns 6 to 8 of rows 0 to 3 mirror the other player's container in the same index order,
     * giving each side 12 offer positions.
     */
    private static final int[] RIGHT_OFFER_SLOTS = {6, 7, 8, 15, 16, 17, 24, 25, 26, 33, 34, 35};
    /**
     * Covers columns 3 to 5 of rows 0 to 3 and all of row 4. Slot 22 is left out because it holds
     * the cancel button.
     */
    private static final int[] DIVIDER_SLOTS = {
            3, 4, 5, 12, 13, 14, 21, 23, 30, 31, 32, 36, 37, 38, 39, 40, 41, 42, 43, 44
    };

    private static final int SLOT_CANCEL = 22;
    /**
     * Row 5 (slots 45 to 53) is the control bar: the two money displays at the ends, three
     * decrease and three increase buttons, and confirm in the middle.
     */
    private static final int SLOT_OWN_MONEY = 45;
    private static final int SLOT_MINUS_1000 = 46;
    private static final int SLOT_MINUS_100 = 47;
    private static final int SLOT_MINUS_10 = 48;
    private static final int SLOT_CONFIRM = 49;
    private static final int SLOT_PLUS_10 = 50;
    private static final int SLOT_PLUS_100 = 51;
    private static final int SLOT_PLUS_1000 = 52;
    private static final int SLOT_OTHER_MONEY = 53;

    /**
     * A view only. Everything in it is rebuilt from the session by refreshMenu, so edits made
     * directly to it are lost on the next redraw.
     */
    private final SimpleContainer displayContainer;
    private final ServerPlayer player;
    private final TradeSession session;

    public TradeMenu(int id, Inventory inv, ServerPlayer player, TradeSession session) {
        this(id, inv, new SimpleContainer(54), player, session);
    }

    /**
     * The public constructor builds the container so it can be handed to the superclass and also
     * kept here as a SimpleContainer. Registering before the first refresh lets TradeManager reach
     * this menu from then on.
     */
    private TradeMenu(int id, Inventory inv, Container container, ServerPlayer player, TradeSession session) {
        super(MenuType.f_39962_, id, inv, container, 6);
        this.displayContainer = (SimpleContainer) container;
        this.player = player;
        this.session = session;
        TradeManager.registerMenu(player, this);
        refreshMenu();
    }

    /**
     * Clears the whole grid before redrawing, so a slot emptied in the session also shows empty
     * here instead of keeping its old stack.
     */
    public void refreshMenu() {
        displayContainer.m_6211_();
        fillDivider();
        fillOfferSlots();
        fillControls();
        m_38946_();
    }

    private void fillDivider() {
        for (int s : DIVIDER_SLOTS) displayContainer.m_6836_(s, filler());
        displayContainer.m_6836_(SLOT_CANCEL, cancelButton());
    }

    /**
     * Empty session stacks are skipped, which leaves those display slots empty after the clear in
     * refreshMenu.
     */
    private void fillOfferSlots() {
        SimpleContainer own = session.getItemsFor(player);
        SimpleContainer other = session.getOtherItemsFor(player);

        for (int i = 0; i < LEFT_OFFER_SLOTS.length; i++) {
            ItemStack o = own.m_8020_(i);
            if (!o.m_41619_()) displayContainer.m_6836_(LEFT_OFFER_SLOTS[i], o.m_41777_());

            ItemStack t = other.m_8020_(i);
            if (!t.m_41619_()) displayContainer.m_6836_(RIGHT_OFFER_SLOTS[i], t.m_41777_());
        }
    }

    private void fillControls() {
        // The viewer's offer is always the gold display on the left and the other side's the
        // yellow one on the right, so each player sees their own offer in the same place.
        displayContainer.m_6836_(SLOT_OWN_MONEY, moneyItem("Your Money Offer", session.getMoneyFor(player), ChatFormatting.GOLD));
        displayContainer.m_6836_(SLOT_OTHER_MONEY, moneyItem(session.getOtherPlayerName(player) + "'s Money Offer", session.getOtherMoneyFor(player), ChatFormatting.YELLOW));

        displayContainer.m_6836_(SLOT_MINUS_1000, moneyButton("-$1000", ChatFormatting.RED));
        displayContainer.m_6836_(SLOT_MINUS_100, moneyButton("-$100", ChatFormatting.RED));
        displayContainer.m_6836_(SLOT_MINUS_10, moneyButton("-$10", ChatFormatting.RED));

        displayContainer.m_6836_(SLOT_PLUS_10, moneyButton("+$10", ChatFormatting.GREEN));
        displayContainer.m_6836_(SLOT_PLUS_100, moneyButton("+$100", ChatFormatting.GREEN));
        displayContainer.m_6836_(SLOT_PLUS_1000, moneyButton("+$1000", ChatFormatting.GREEN));

        displayContainer.m_6836_(SLOT_CONFIRM, confirmButton());
    }

    private ItemStack confirmButton() {
        ItemStack s;
        // The button reflects only this viewer's own confirmation. The other side's state shows
        // only through the waiting text.
        if (session.isConfirmed(player)) {
            s = new ItemStack(Items.f_41875_);
            setLore(s,
                    Component.m_237113_("Confirmed").m_130940_(ChatFormatting.GREEN),
                    List.of(
                            Component.m_237113_("Waiting for " + session.getOtherPlayerName(player) + ".").m_130940_(ChatFormatting.GRAY),
                            Component.m_237113_("Changing items or money resets confirmations.").m_130940_(ChatFormatting.YELLOW)
                    ));
        } else {
            s = new ItemStack(Items.f_41936_);
            setLore(s,
                    Component.m_237113_("Confirm Trade").m_130940_(ChatFormatting.GREEN),
                    List.of(
                            Component.m_237113_("Click when you are ready.").m_130940_(ChatFormatting.GRAY),
                            Component.m_237113_("Both players must confirm.").m_130940_(ChatFormatting.YELLOW)
                    ));
        }
        return s;
    }

    private ItemStack cancelButton() {
        ItemStack s = new ItemStack(Items.f_41937_);
        setLore(s,
                Component.m_237113_("Cancel Trade").m_130940_(ChatFormatting.RED),
                List.of(Component.m_237113_("Click to cancel and return all items.").m_130940_(ChatFormatting.GRAY)));
        return s;
    }

    /**
     * fmt fixes two decimals, so an offer of 1500 shows as "$1500.00".
     */
    private ItemStack moneyItem(String title, double amount, ChatFormatting color) {
        ItemStack s = new ItemStack(Items.f_42206_);
        setLore(s,
                Component.m_237113_(title + ": $" + fmt(amount)).m_130940_(color),
                List.of(Component.m_237113_("Use the buttons to adjust your offer.").m_130940_(ChatFormatting.GRAY)));
        return s;
    }

    private ItemStack moneyButton(String text, ChatFormatting color) {
        ItemStack s = new ItemStack(Items.f_42516_);
        setLore(s,
                Component.m_237113_(text).m_130940_(color),
                List.of(Component.m_237113_("Click to adjust your money offer.").m_130940_(ChatFormatting.GRAY)));
        return s;
    }

    private ItemStack filler() {
        ItemStack s = new ItemStack(Items.f_42183_);
        setLore(s, Component.m_237113_(" "), List.of());
        return s;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        // Only clicks from the player this menu was built for are handled, and none are handled
        // once the session is finished.
        if (!(clickingPlayer instanceof ServerPlayer sp)) return;
        if (!sp.m_20148_().equals(player.m_20148_()) || session.isFinished()) return;

        // Indexes outside the 54-slot grid, such as the player inventory below it, keep the
        // superclass click behaviour. Grid slots are handled here and never passed on, so display
        // stacks cannot be picked up.
        if (slotId < 0 || slotId >= 54) {
            super.m_150399_(slotId, button, clickType, clickingPlayer);
            return;
        }

        if (slotId == SLOT_CANCEL) {
            click();
            TradeManager.cancelTrade(player, true);
            return;
        }

        // Both screens are refreshed before the completion attempt, so the new confirmation is
        // shown even if completion does not happen.
        if (slotId == SLOT_CONFIRM) {
            session.setConfirmed(player, true);
            click();
            refreshBoth();
            TradeManager.tryCompleteTrade(player);
            return;
        }

        // Decreases go straight to the session with no check here, so any lower bound on the offer
        // lies with removeMoneyFor.
        if (slotId == SLOT_MINUS_10) {
            session.removeMoneyFor(player, 10.0);
            click();
            refreshBoth();
            return;
        }
        if (slotId == SLOT_MINUS_100) {
            session.removeMoneyFor(player, 100.0);
            click();
            refreshBoth();
            return;
        }
        if (slotId == SLOT_MINUS_1000) {
            session.removeMoneyFor(player, 1000.0);
            click();
            refreshBoth();
            return;
        }

        if (slotId == SLOT_PLUS_10) {
            tryAdd(10);
            return;
        }
        if (slotId == SLOT_PLUS_100) {
            tryAdd(100);
            return;
        }
        if (slotId == SLOT_PLUS_1000) {
            tryAdd(1000);
            return;
        }

        // A click on a left offer slot swaps the cursor stack with that offer entry. Any such
        // change clears both confirmations, so a trade that changed after confirming must be
        // confirmed again.
        int offerIdx = ownOfferIndex(slotId);
        if (offerIdx >= 0) {
            swap(offerIdx);
            session.resetConfirmations();
            click();
            refreshBoth();
            return;
        }

        // Right-side slots show the other player's offer and cannot be edited from this menu.
        // Divider and display slots also end here with no effect.
        if (isOtherOffer(slotId)) return;
    }

    /**
     * Caps the increase at the part of the balance not yet offered. With a balance of 250 and 200
     * already offered, the headroom is 50, so +100 adds only 50. At 250 offered the click does
     * nothing: no sound and no refresh.
     */
    private void tryAdd(double amount) {
        double balance = EconomySavedData.get(player.f_8924_).getBalance(player.m_20148_());
        double headroom = balance - session.getMoneyFor(player);
        if (headroom <= 0) return;

        session.addMoneyFor(player, Math.min(amount, headroom));
        click();
        refreshBoth();
    }

    /**
     * Works on the session container, not the display. The held stack goes into the offer entry
     * and the former entry becomes the held stack, so an empty cursor takes an item back and a
     * click on an empty entry puts one in.
     */
    private void swap(int offerIdx) {
        SimpleContainer own = session.getItemsFor(player);
        ItemStack carried = m_142621_();
        ItemStack offered = own.m_8020_(offerIdx);

        own.m_6836_(offerIdx, carried.m_41777_());
        m_142503_(offered.m_41777_());
    }

    private int ownOfferIndex(int slotId) {
        for (int i = 0; i < LEFT_OFFER_SLOTS.length; i++) {
            if (LEFT_OFFER_SLOTS[i] == slotId) return i;
        }
        return -1;
    }

    private boolean isOtherOffer(int slotId) {
        for (int s : RIGHT_OFFER_SLOTS) {
            if (s == slotId) return true;
        }
        return false;
    }

    /**
     * Goes through TradeManager rather than refreshMenu, so the other player's menu on the same
     * session is redrawn too.
     */
    private void refreshBoth() {
        TradeManager.refreshSession(session);
    }

    private void click() {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12490_.get(),
                SoundSource.PLAYERS,
                0.8f,
                1.2f
        );
    }

    /**
     * Unregisters the menu first, then cancels a still-open session, so closing the screen counts
     * as backing out of the trade.
     */
    @Override
    public void m_6877_(Player removedPlayer) {
        super.m_6877_(removedPlayer);
        if (!(removedPlayer instanceof ServerPlayer sp)) return;

        TradeManager.unregisterMenu(sp, this);

        if (!session.isFinished()) {
            TradeManager.cancelTrade(sp, true);
        }
    }

    /**
     * Writes the name and lore as serialized text components into the stack's display compound,
     * reusing one that already exists. An empty lore list still writes an empty Lore list.
     */
    private void setLore(ItemStack stack, Component name, List<Component> lore) {
        CompoundTag tag = stack.m_41784_();
        CompoundTag disp = tag.m_128425_("display", 10) ? tag.m_128469_("display") : new CompoundTag();

        disp.m_128359_("Name", Component.Serializer.m_130703_(name));
        ListTag lt = new ListTag();
        for (Component c : lore) lt.add(StringTag.m_129297_(Component.Serializer.m_130703_(c)));

        disp.m_128365_("Lore", lt);
        tag.m_128365_("display", disp);
        stack.m_41751_(tag);
    }

    /**
     * Locale.US keeps the decimal separator a dot whatever the server locale, so 1234.5 becomes
     * "1234.50".
     */
    private String fmt(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /**
     * Moves nothing and returns the same constant stack for every index, so shift-clicks cannot
     * transfer stacks into or out of the grid.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
