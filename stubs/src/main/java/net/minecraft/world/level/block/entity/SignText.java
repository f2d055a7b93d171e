// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

/** The four lines of one face of a sign. */
public class SignText {
    private final Component[] messages;

    public SignText(Component[] messages) {
        this.messages = messages;
    }

    public Component m_277138_(int line, boolean filtered) {
        return messages[line];
    }
}
