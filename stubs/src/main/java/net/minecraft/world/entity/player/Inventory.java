// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 stacks: 0-8 the hotbar, 9-35 the main inventory. */
public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    /** The selected hotbar slot. */
    public int f_35977_;

    @Override
    public int m_6643_() {
        return f_35974_.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return f_35974_.get(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        f_35974_.set(slot, stack);
    }

    @Override
    public void m_6211_() {
        Collections.fill(f_35974_, ItemStack.f_41583_);
    }

    /**
     * Tops up matching stacks to the stack limit, then fills free slots. What does not fit stays in
     * the given stack, and the result says whether it all fitted.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
                ItemStack slot = f_35974_.get(i);
                if (pass == 0 ? slot.m_41619_() || !ItemStack.m_150942_(slot, stack) : !slot.m_41619_()) continue;
                int move = Math.min(stack.m_41613_(), stack.m_41741_() - slot.m_41613_());
                if (move <= 0) continue;
                if (slot.m_41619_()) {
                    slot = stack.m_41777_();
                    slot.m_41764_(0);
                    f_35974_.set(i, slot);
                }
                slot.m_41764_(slot.m_41613_() + move);
                stack.m_41774_(move);
            }
        }
        return stack.m_41619_();
    }
}
