// Stand-in for Forge 1.20.1 (net.minecraftforge.registries), written for Privelio from its callers; the real library is not served here.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceLocation getKey(V value);

    V getValue(ResourceLocation key);
}
