// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The items the menus use as icons. */
public final class Items {
    /**
     * Only the items listed here exist as fields, whereas the real class holds one for every item
     * in the game.
     */
    private Items() {}

    public static final Item f_41875_ = item("lime_stained_glass");
    public static final Item f_41936_ = item("yellow_stained_glass");
    public static final Item f_41937_ = item("red_stained_glass");
    public static final Item f_42127_ = item("barrier");
    public static final Item f_42183_ = item("gray_stained_glass_pane");
    public static final Item f_42206_ = item("gold_ingot");
    public static final Item f_42412_ = item("arrow");
    public static final Item f_42417_ = item("diamond");
    public static final Item f_42516_ = item("paper");
    public static final Item f_42517_ = item("book");
    public static final Item f_42524_ = item("clock");
    public static final Item f_42616_ = item("emerald");
    public static final Item f_42656_ = item("name_tag");
    public static final Item f_42680_ = item("player_head");

    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(path));
    }
}
