// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    /** Set by the console: permission level (4 once opped) and sneaking. */
    public int permissionLevel;
    public boolean sneaking;

    protected Player(GameProfile profile) {
        this.profile = profile;
    }

    public UUID m_20148_() {
        return profile.getId();
    }

    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public ItemStack m_21205_() {
        return inventory.m_8020_(inventory.f_35977_);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : ItemStack.f_41583_;
    }

    public boolean m_6144_() {
        return sneaking;
    }

    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    public BlockPos m_20183_() {
        return new BlockPos(0, 64, 0);
    }

    public abstract Level m_9236_();

    /** Drops the stack at the player's feet. */
    public abstract void m_36176_(ItemStack stack, boolean traceItem);
}
