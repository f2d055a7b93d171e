// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.world.inventory;

public final class MenuType {
    /** A chest of 9x3. */
    public static final MenuType f_39959_ = new MenuType(3);
    /** A chest of 9x6. */
    public static final MenuType f_39962_ = new MenuType(6);

    public final int rows;

    private MenuType(int rows) {
        this.rows = rows;
    }
}
