// Stand-in for Forge 1.20.1, written for Privelio from its callers; the real library is not served here.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    /** Inserts into matching stacks first, then empty slots, and returns the leftover. */
    public static ItemStack insertItem(IItemHandler handler, ItemStack stack, boolean simulate) {
        ItemStack rest = stack;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < handler.getSlots() && !rest.m_41619_(); i++) {
                if (handler.getStackInSlot(i).m_41619_() == (pass == 0)) continue;
                rest = handler.insertItem(i, rest, simulate);
            }
        }
        return rest;
    }
}
