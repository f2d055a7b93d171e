/*
 * Builds a three-row chest menu for the player who received a trade request and sends its clicks
 * to TradeManager. The constructor fills all 27 display slots with blank filler stacks, then
 * places the accept button, the requester's head and the deny button. It gives each one a coloured
 * name and a gray lore line through TradePlayerListMenu.setNameAndLore. On the server, a click on
 * one of the two buttons goes to TradeManager for the clicking player. Any other click inside the
 * 27 menu slots is swallowed, so no display stack can be taken out.
 */
package com.privelio.trade;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Shown to the target of a trade request: accept (left), the requester's head (middle) and deny
 * (right). Closing it leaves the request pending.
 */
public class TradeRequestMenu extends ChestMenu {

    /**
     * Slot ids in a grid of nine per row: 11, 13 and 15 fall in the middle row (ids 9 to 17) at
     * columns 2, 4 and 6, with one filler slot between each.
     */
    private static final int SLOT_ACCEPT = 11;
    private static final int SLOT_HEAD   = 13;
    private static final int SLOT_DENY   = 15;

    private final SimpleContainer container;
    private final UUID            requesterId;
    private final String          requesterName;

    public TradeRequestMenu(int containerId, Inventory playerInventory, ServerPlayer player,
                            UUID requesterId, String requesterName) {
        // Each menu gets its own new 27-slot container, matching the 3 rows passed to the chest
        // menu, so one target's display stacks never appear in another menu.
        this(containerId, playerInventory, new SimpleContainer(27), requesterId, requesterName);
    }

    private TradeRequestMenu(int containerId, Inventory playerInventory, Container container,
                             UUID requesterId, String requesterName) {
        super(MenuType.f_39959_, containerId, playerInventory, container, 3);
        // The cast holds because the public constructor, the only caller, always passes a
        // SimpleContainer.
        this.container     = (SimpleContainer) container;
        this.requesterId   = requesterId;
        this.requesterName = requesterName;
        buildMenu();
    }

    private void buildMenu() {
        container.m_6211_();
        // Every slot is filled first so that the three writes below overwrite only slots 11, 13
        // and 15 and the rest stay filler.
        for (int i = 0; i < 27; i++) container.m_6836_(i, filler());
        container.m_6836_(SLOT_ACCEPT, button(Items.f_41875_, "Accept Trade", ChatFormatting.GREEN, "Click to open the trade"));
        container.m_6836_(SLOT_HEAD,   requesterHead());
        container.m_6836_(SLOT_DENY,   button(Items.f_41937_, "Deny Trade", ChatFormatting.RED, "Click to decline"));
        m_38946_();
    }

    private ItemStack requesterHead() {
        ItemStack head = new ItemStack(Items.f_42680_);
        // The requester's UUID and name go into a profile tag stored under "SkullOwner", which
        // decides whose face the head shows.
        CompoundTag profileNbt = NbtUtils.m_129230_(new CompoundTag(), new GameProfile(requesterId, requesterName));
        head.m_41784_().m_128365_("SkullOwner", profileNbt);
        TradePlayerListMenu.setNameAndLore(head,
                Component.m_237113_(requesterName).m_130940_(ChatFormatting.YELLOW),
                List.of(Component.m_237113_(requesterName + " wants to trade with you.")
                        .m_130940_(ChatFormatting.GRAY)));
        return head;
    }

    private ItemStack button(Item item, String name, ChatFormatting color, String hint) {
        ItemStack s = new ItemStack(item);
        TradePlayerListMenu.setNameAndLore(s, Component.m_237113_(name).m_130940_(color),
                List.of(Component.m_237113_(hint).m_130940_(ChatFormatting.GRAY)));
        return s;
    }

    private ItemStack filler() {
        ItemStack s = new ItemStack(Items.f_42183_);
        // A single space as name with no lore keeps the filler's hover text blank.
        TradePlayerListMenu.setNameAndLore(s, Component.m_237113_(" "), List.of());
        return s;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // A click from a player that is not a server player returns at once, so the buttons act
        // only on the server side.
        if (!(player instanceof ServerPlayer sp)) return;

        // acceptRequest and denyRequest tell both players and replace or close this menu.
        if (slotId == SLOT_ACCEPT) { TradeManager.acceptRequest(sp); return; }
        if (slotId == SLOT_DENY)   { TradeManager.denyRequest(sp);   return; }

        // Any other menu slot, head and filler included, swallows the click. Other ids, such as
        // the player's inventory from 27 up, get normal chest handling.
        if (slotId >= 0 && slotId < 27) return;
        super.m_150399_(slotId, button, clickType, player);
    }

    /**
     * Returns the same stack for every index and moves nothing, so no slot's content changes
     * through this path.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
