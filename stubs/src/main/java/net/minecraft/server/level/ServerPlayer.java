// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private ChestMenu openMenu;
    private Component openTitle;
    private int menuCounter;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.f_8924_ = server;
    }

    private String name() {
        return m_36316_().getName();
    }

    public ServerLevel m_284548_() {
        return f_8924_.m_129783_();
    }

    @Override
    public Level m_9236_() {
        return m_284548_();
    }

    /** A message to this player; the console prints it under the player's name. */
    public void m_213846_(Component message) {
        f_8924_.print("[" + name() + "] " + render(message));
    }

    /** The text, with what clicking a part runs after it, e.g. [Accept]</payrequest accept>. */
    private static String render(Component c) {
        StringBuilder sb = new StringBuilder(c.getContents());
        if (c.getStyle().getClickEvent() != null) sb.append('<').append(c.getStyle().getClickEvent().getValue()).append('>');
        for (Component s : c.getSiblings()) sb.append(render(s));
        return sb.toString();
    }

    @Override
    public void m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return;
        f_8924_.print("* " + name() + " drops " + stack.m_41613_() + " " + stack.m_41786_().getString() + " at their feet");
    }

    /** Closes a menu already open (its m_6877_ runs), then opens the provider's menu under a fresh id. */
    public OptionalInt m_5893_(SimpleMenuProvider provider) {
        m_6915_();
        openMenu = provider.createMenu(++menuCounter, m_150109_(), this);
        openTitle = provider.getDisplayName();
        f_8924_.print("* " + name() + " opens \"" + openTitle.getString() + "\"");
        return OptionalInt.of(menuCounter);
    }

    public void m_6915_() {
        ChestMenu menu = openMenu;
        if (menu == null) return;
        openMenu = null;
        openTitle = null;
        menu.m_6877_(this);
    }

    public ChestMenu getOpenMenu() {
        return openMenu;
    }

    public Component getOpenTitle() {
        return openTitle;
    }
}
