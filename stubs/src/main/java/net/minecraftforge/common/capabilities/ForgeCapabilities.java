// Stand-in for Forge 1.20.1, written for Privelio from its callers; the real library is not served here.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

public final class ForgeCapabilities {
    private ForgeCapabilities() {}

    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>(IItemHandler.class);
}
