// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat), written for Privelio from its callers; the real game is not served here.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An immutable text style: colour, bold, click and hover events. */
public final class Style {
    /**
     * Styles compare by identity here, while Minecraft's Style.equals compares each field.
     */
    public static final Style EMPTY = new Style(null, null, null, null);

    private final ChatFormatting color;
    private final Boolean bold;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public Boolean getBold() {
        return bold;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public Style m_131140_(ChatFormatting format) {
        return new Style(format, bold, clickEvent, hoverEvent);
    }

    public Style m_131162_(Boolean bold) {
        return new Style(color, bold, clickEvent, hoverEvent);
    }

    public Style m_131142_(ClickEvent event) {
        return new Style(color, bold, event, hoverEvent);
    }

    public Style m_131144_(HoverEvent event) {
        return new Style(color, bold, clickEvent, event);
    }
}
