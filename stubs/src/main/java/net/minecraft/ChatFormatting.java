// Stand-in for Minecraft 1.20.1 (net.minecraft.ChatFormatting), written for Privelio from its callers; the real game is not served here.
package net.minecraft;

import java.util.Locale;

/** The text colours the mod uses. */
public enum ChatFormatting {
    DARK_GRAY, GRAY, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE, GOLD, GREEN;

    /** The name used in JSON text, e.g. "dark_gray". */
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
