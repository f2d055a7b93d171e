// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat), written for Privelio from its callers; the real game is not served here.
package net.minecraft.network.chat;

import net.minecraft.world.item.ItemStack;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() {
        return action;
    }

    /**
     * Minecraft's getValue takes an Action and gives null for another action; this one takes none.
     */
    public Object getValue() {
        return value;
    }

    public static class Action<T> {
        /** Shows an item's tooltip. */
        public static final Action<ItemStackInfo> f_130832_ = new Action<>("show_item");

        private final String name;

        private Action(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class ItemStackInfo {
        private final ItemStack stack;

        public ItemStackInfo(ItemStack stack) {
            this.stack = stack.m_41777_();
        }

        public ItemStack getItemStack() {
            return stack;
        }
    }
}
