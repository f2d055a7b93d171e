// Stand-in for Forge 1.20.1 (net.minecraftforge.registries), written for Privelio from its callers; the real library is not served here.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    private ForgeRegistries() {}

    /** Every id asked for gets its item, made on first request. */
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>() {
        private final Map<ResourceLocation, Item> items = new HashMap<>();

        @Override
        public ResourceLocation getKey(Item item) {
            return item.getId();
        }

        @Override
        public synchronized Item getValue(ResourceLocation key) {
            return items.computeIfAbsent(key, Item::new);
        }
    };
}
