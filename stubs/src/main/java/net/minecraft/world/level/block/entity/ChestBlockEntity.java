// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

/** A chest of 27 slots, offering its item handler on every side. */
public class ChestBlockEntity extends BlockEntity {
    private final SimpleContainer items = new SimpleContainer(27);
    private final IItemHandler handler = new IItemHandler() {
        @Override
        public int getSlots() {
            return items.m_6643_();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.m_8020_(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            ItemStack existing = items.m_8020_(slot);
            if (stack.m_41619_() || !existing.m_41619_() && !ItemStack.m_150942_(existing, stack)) return stack;
            int move = Math.min(stack.m_41613_(), stack.m_41741_() - existing.m_41613_());
            if (move <= 0) return stack;
            if (!simulate) {
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(existing.m_41613_() + move);
                items.m_6836_(slot, placed);
            }
            ItemStack rest = stack.m_41777_();
            rest.m_41774_(move);
            return rest.m_41619_() ? ItemStack.f_41583_ : rest;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack existing = items.m_8020_(slot);
            if (existing.m_41619_() || amount <= 0) return ItemStack.f_41583_;
            int take = Math.min(amount, existing.m_41613_());
            ItemStack taken = existing.m_41777_();
            taken.m_41764_(take);
            if (!simulate) {
                ItemStack left = existing.m_41777_();
                left.m_41774_(take);
                items.m_6836_(slot, left.m_41619_() ? ItemStack.f_41583_ : left);
            }
            return taken;
        }
    };

    public ChestBlockEntity(BlockPos pos) {
        super(pos);
    }

    public SimpleContainer getItems() {
        return items;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        // Every call wraps a new handler over this one chest of 27 slots. The real chest reuses
        // one handler, gives none once the block is removed, and joins both halves of a double
        // chest.
        return capability == ForgeCapabilities.ITEM_HANDLER ? LazyOptional.of(() -> capability.cast(handler)) : LazyOptional.empty();
    }
}
