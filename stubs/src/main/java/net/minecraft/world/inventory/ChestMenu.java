// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A chest menu: slots 0..rows*9-1 are the container, the next 27 the player's main inventory
 * (inventory 9-35), the last 9 the hotbar (inventory 0-8).
 */
public class ChestMenu {
    public final int containerId;
    private final Container container;
    private final Inventory inventory;
    private final int rows;
    private ItemStack carried = ItemStack.f_41583_;

    public ChestMenu(MenuType type, int containerId, Inventory inventory, Container container, int rows) {
        this.containerId = containerId;
        this.inventory = inventory;
        this.container = container;
        this.rows = rows;
    }

    public int slotCount() {
        return rows * 9 + 36;
    }

    public ItemStack getSlotItem(int slot) {
        int s = slot - rows * 9;
        return s < 0 ? container.m_8020_(slot) : inventory.m_8020_(s < 27 ? s + 9 : s - 27);
    }

    private void setSlotItem(int slot, ItemStack stack) {
        int s = slot - rows * 9;
        if (s < 0) container.m_6836_(slot, stack);
        else inventory.m_6836_(s < 27 ? s + 9 : s - 27, stack);
    }

    /** A PICKUP click: picks up with nothing carried, else places, merges or swaps the carried stack. */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slotCount()) return;
        ItemStack inSlot = getSlotItem(slotId);
        if (carried.m_41619_()) {
            if (inSlot.m_41619_()) return;
            carried = inSlot;
            setSlotItem(slotId, ItemStack.f_41583_);
        } else if (inSlot.m_41619_()) {
            setSlotItem(slotId, carried);
            carried = ItemStack.f_41583_;
        } else if (ItemStack.m_150942_(inSlot, carried)) {
            int move = Math.min(carried.m_41613_(), inSlot.m_41741_() - inSlot.m_41613_());
            inSlot.m_41764_(inSlot.m_41613_() + move);
            carried.m_41774_(move);
            if (carried.m_41619_()) carried = ItemStack.f_41583_;
        } else {
            setSlotItem(slotId, carried);
            carried = inSlot;
        }
    }

    public ItemStack m_142621_() {
        return carried;
    }

    public void m_142503_(ItemStack stack) {
        carried = stack;
    }

    /** The menu was closed: a carried stack goes back to the inventory, or is dropped. */
    public void m_6877_(Player player) {
        if (carried.m_41619_()) return;
        ItemStack stack = carried;
        carried = ItemStack.f_41583_;
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    /** Sends changed slots to the client; the stand-in has none. */
    public void m_38946_() {
    }

    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
