// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.sounds;

import java.util.function.Supplier;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_11713_ = new SoundEvent("item.book.page_turn");
    public static final SoundEvent f_11871_ = new SoundEvent("entity.experience_orb.pickup");
    public static final SoundEvent f_12019_ = new SoundEvent("entity.item.pickup");
    public static final SoundEvent f_12275_ = new SoundEvent("entity.player.levelup");
    public static final SoundEvent f_12507_ = new SoundEvent("entity.villager.no");
    /** Held sounds, reached through get(). */
    public static final Supplier<SoundEvent> f_12211_ = () -> new SoundEvent("block.note_block.pling");
    public static final Supplier<SoundEvent> f_12490_ = () -> new SoundEvent("ui.button.click");
}
