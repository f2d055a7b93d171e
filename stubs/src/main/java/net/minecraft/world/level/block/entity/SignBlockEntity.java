// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;

/**
 * Only the front face and its four lines are kept. The real sign also has a back face and a color,
 * glow and wax state, none of which this stub reads or writes.
 */
public class SignBlockEntity extends BlockEntity {
    private SignText frontText;

    public SignBlockEntity(BlockPos pos, String... lines) {
        super(pos);
        Component[] messages = new Component[4];
        for (int i = 0; i < 4; i++) messages[i] = Component.m_237113_(i < lines.length ? lines[i] : "");
        frontText = new SignText(messages);
    }

    public SignText m_277142_() {
        return frontText;
    }

    /** front_text.messages holds the four lines as JSON text. */
    public CompoundTag m_5995_() {
        ListTag messages = new ListTag();
        for (int i = 0; i < 4; i++) messages.add(StringTag.m_129297_(Component.Serializer.m_130703_(frontText.m_277138_(i, false))));
        CompoundTag front = new CompoundTag();
        front.m_128365_("messages", messages);
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("front_text", front);
        return tag;
    }

    public void handleUpdateTag(CompoundTag tag) {
        ListTag messages = tag.m_128469_("front_text").m_128437_("messages", 8);
        if (messages.size() != 4) return;
        Component[] lines = new Component[4];
        for (int i = 0; i < 4; i++) lines[i] = Component.Serializer.fromJson(messages.m_128778_(i));
        frontText = new SignText(lines);
    }
}
