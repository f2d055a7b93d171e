/*
 * Lists every other online player as a paged grid of heads and, when one is clicked, sends that
 * player a trade request through TradeManager. The list is taken once at construction, sorted by
 * name, and reread only when a clicked player turns out to be offline. refreshMenu redraws all 54
 * slots from that list and currentPage: rows 0 to 4 hold up to 45 heads, and row 5 holds the page
 * indicator and arrows. Clicks change the page, map a head back to a list index, or fall through
 * to the superclass for slots outside the grid.
 */
package com.privelio.trade;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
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

public class TradePlayerListMenu extends ChestMenu {
    /**
     * Heads use slots 0 to 44, so page p shows list indexes p*45 to p*45+44. The control row
     * starts right after them.
     */
    private static final int PAGE_SIZE = 45;
    private static final int CONTROL_ROW_START = 45;
    private static final int SLOT_PREV = 48;
    private static final int SLOT_INFO = 49;
    private static final int SLOT_NEXT = 50;

    private final SimpleContainer container;
    private final ServerPlayer viewer;
    /**
     * A snapshot. A player who joins later is not listed until populatePlayers runs again, and one
     * who leaves stays listed until clicked.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    private int currentPage = 0;

    public TradePlayerListMenu(int id, Inventory playerInventory, ServerPlayer viewer) {
        this(id, playerInventory, new SimpleContainer(54), viewer);
    }

    private TradePlayerListMenu(int id, Inventory playerInventory, Container container, ServerPlayer viewer) {
        super(MenuType.f_39962_, id, playerInventory, container, 6);
        this.container = (SimpleContainer) container;
        this.viewer = viewer;
        populatePlayers();
        refreshMenu();
    }

    /**
     * Excludes the viewer by UUID and sorts case-insensitively by display name, so "alice" comes
     * before "Bob".
     */
    private void populatePlayers() {
        players.clear();
        for (ServerPlayer p : viewer.f_8924_.m_6846_().m_11314_()) {
            if (!p.m_20148_().equals(viewer.m_20148_())) {
                players.add(p);
            }
        }

        players.sort((a, b) -> a.m_7755_()
                .getString()
                .compareToIgnoreCase(b.m_7755_().getString()));
    }

    /**
     * Rounds up and never returns less than 1, so an empty list still shows "Page 1 / 1". 45
     * players give 1 page and 46 give 2.
     */
    private int getTotalPages() {
        return Math.max(1, (players.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private void refreshMenu() {
        // Every slot first gets filler so old heads and arrows disappear. Each arrow is then drawn
        // only when a page exists in that direction.
        container.m_6211_();

        for (int i = 0; i < 54; i++) {
            container.m_6836_(i, createFiller());
        }

        if (players.isEmpty()) {
            ItemStack barrier = new ItemStack(Items.f_42127_);
            setNameAndLore(
                    barrier,
                    Component.m_237113_("No other players online").m_130940_(ChatFormatting.RED),
                    List.of(Component.m_237113_("There's nobody to trade with right now.")
                            .m_130940_(ChatFormatting.GRAY))
            );
            container.m_6836_(22, barrier);
        } else {
            // On the second page (currentPage 1) with 50 players, this draws list indexes 45 to 49
            // into slots 0 to 4.
            int start = currentPage * PAGE_SIZE;
            int end = Math.min(start + PAGE_SIZE, players.size());

            for (int i = start; i < end; i++) {
                container.m_6836_(i - start, createPlayerHead(players.get(i)));
            }
        }

        container.m_6836_(SLOT_INFO, createPageIndicator());

        if (currentPage > 0) {
            // Arrow lore uses 1-based page numbers. From the second page (currentPage 1), the
            // previous button says page 1 and the next button says page 3.
            container.m_6836_(SLOT_PREV, createArrowButton("← Previous Page", currentPage));
        }

        if (currentPage < getTotalPages() - 1) {
            container.m_6836_(SLOT_NEXT, createArrowButton("Next Page →", currentPage + 2));
        }

        m_38946_();
    }

    private ItemStack createPlayerHead(ServerPlayer p) {
        ItemStack head = new ItemStack(Items.f_42680_);

        GameProfile profile = p.m_36316_();
        CompoundTag profileNbt = NbtUtils.m_129230_(new CompoundTag(), profile);
        head.m_41784_().m_128365_("SkullOwner", profileNbt);

        setNameAndLore(
                head,
                Component.m_237113_(p.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW),
                List.of(Component.m_237113_("Click to send a trade request").m_130940_(ChatFormatting.GREEN))
        );

        return head;
    }

    private ItemStack createPageIndicator() {
        ItemStack stack = new ItemStack(Items.f_42516_);
        setNameAndLore(
                stack,
                Component.m_237113_("Page " + (currentPage + 1) + " / " + getTotalPages())
                        .m_130940_(ChatFormatting.YELLOW),
                List.of(Component.m_237113_("Online players: " + players.size()).m_130940_(ChatFormatting.GRAY))
        );
        return stack;
    }

    private ItemStack createArrowButton(String label, int pageNumber) {
        ItemStack stack = new ItemStack(Items.f_42412_);
        setNameAndLore(
                stack,
                Component.m_237113_(label).m_130940_(ChatFormatting.YELLOW),
                List.of(Component.m_237113_("Go to page " + pageNumber).m_130940_(ChatFormatting.GRAY))
        );
        return stack;
    }

    private ItemStack createFiller() {
        ItemStack stack = new ItemStack(Items.f_42183_);
        setNameAndLore(stack, Component.m_237113_(" "), List.of());
        return stack;
    }

    /**
     * Static and package-visible, so it works without a menu instance. It reuses an existing
     * display compound on the stack and replaces its Name and Lore.
     */
    static void setNameAndLore(ItemStack stack, Component name, List<Component> loreComponents) {
        CompoundTag tag = stack.m_41784_();
        CompoundTag displayTag = tag.m_128425_("display", 10) ? tag.m_128469_("display") : new CompoundTag();

        displayTag.m_128359_("Name", Component.Serializer.m_130703_(name));

        ListTag lore = new ListTag();
        for (Component line : loreComponents) {
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(line)));
        }

        displayTag.m_128365_("Lore", lore);
        tag.m_128365_("display", displayTag);
        stack.m_41751_(tag);
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        // The whole control row is handled here and never passed on, so filler and indicator
        // clicks do nothing. The page bounds are checked again because an arrow slot is plain
        // filler when that direction has no page.
        if (slotId >= CONTROL_ROW_START && slotId < 54) {
            if (slotId == SLOT_PREV && currentPage > 0) {
                currentPage--;
                playPageSound(serverPlayer);
                refreshMenu();
            } else if (slotId == SLOT_NEXT && currentPage < getTotalPages() - 1) {
                currentPage++;
                playPageSound(serverPlayer);
                refreshMenu();
            }
            return;
        }

        if (slotId >= 0 && slotId < PAGE_SIZE) {
            // Maps the clicked slot back to the list. A slot past the end on the last page holds
            // filler and is ignored.
            int playerIndex = currentPage * PAGE_SIZE + slotId;
            if (playerIndex >= players.size()) return;

            ServerPlayer target = players.get(playerIndex);
            // The stored player object may be stale, so the target is looked up again by UUID and
            // the request goes to that current instance.
            ServerPlayer liveTarget = serverPlayer.f_8924_.m_6846_().m_11259_(target.m_20148_());

            if (liveTarget == null) {
                serverPlayer.m_213846_(
                        Component.m_237113_(target.m_7755_().getString() + " is no longer online.")
                                .m_130940_(ChatFormatting.RED)
                );
                playFailSound(serverPlayer);
                // The list is rebuilt and the page clamped because the list may have shrunk. With
                // 46 players on the second page, losing one leaves 45 players and one page, so
                // currentPage drops to 0.
                populatePlayers();

                if (currentPage >= getTotalPages()) {
                    currentPage = Math.max(0, getTotalPages() - 1);
                }

                refreshMenu();
                return;
            }

            serverPlayer.m_6915_();
            TradeManager.sendRequest(serverPlayer, liveTarget);
            return;
        }

        // Slots outside the grid, such as the viewer's own inventory, keep the superclass click
        // handling.
        super.m_150399_(slotId, button, clickType, player);
    }

    private void playPageSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11713_,
                SoundSource.PLAYERS,
                0.8f,
                1.0f
        );
    }

    private void playFailSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12507_,
                SoundSource.PLAYERS,
                0.8f,
                1.0f
        );
    }

    /**
     * Moves nothing for any index, so shift-clicks do not transfer stacks out of the list.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
