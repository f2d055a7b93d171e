// Stand-in for the Minecraft 1.20.1 dedicated server: the console that starts Privelio and lets you act as players.
// Written for this project; the real server is not served here.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Loads config/NAME.toml for what the mod registered, creates the mod, posts RegisterCommandsEvent,
 * then takes console lines (see README). The world's saved data lives in FOLDER/world/data.
 */
public class Main {
    private static final String MOD_CLASS = "com.privelio.Privelio";

    public final MinecraftServer server;
    private final Set<String> ops = new HashSet<>();
    private final Map<String, List<ItemStack>> carried = new HashMap<>();

    public Main(Path folder, Consumer<String> out) throws ReflectiveOperationException {
        MinecraftForge.EVENT_BUS.clear();
        ModLoadingContext.get().getConfigs().clear();
        Class<?> modClass = Class.forName(MOD_CLASS);
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalStateException(MOD_CLASS + " is not a @Mod class");
        modClass.getDeclaredConstructor().newInstance();
        for (ModConfig config : ModLoadingContext.get().getConfigs())
            config.spec().load(folder.resolve("config").resolve(config.fileName()));
        server = new MinecraftServer(folder.resolve("world"), out);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));
    }

    /**
     * Unlike the game's own server launcher, which parses named options such as --nogui and
     * --world, this stub takes an optional first argument as the run folder (run when absent) and
     * drives everything from lines read on standard input. When no console is attached, it echoes
     * each non-blank line.
     */
    public static void main(String[] args) throws Exception {
        boolean echo = System.console() == null;
        Main main = new Main(Path.of(args.length > 0 ? args[0] : "run"), System.out::println);
        System.out.println("Privelio stand-in server ready. Type join NAME to start, stop to end.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (echo && !line.isBlank()) System.out.println("> " + line);
            if (!main.run(line)) return;
        }
        main.run("stop");
    }

    /** Runs one console line; returns false after stop. */
    public boolean run(String line) {
        String raw = line.stripLeading();
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "join" -> join(w[1]);
                case "op" -> op(w[1]);
                case "leave" -> leave(player(w[1]));
                case "give" -> give(player(w[1]), w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
                case "sign" -> sign(pos(w, 1), line.split("\\s+", 5).length > 4 ? line.split("\\s+", 5)[4] : "");
                case "chest" -> chest(pos(w, 1), w.length > 5 ? w[4] : null, w.length > 5 ? Integer.parseInt(w[5]) : 0);
                case "look" -> look(pos(w, 1));
                case "save" -> { save(); server.print("Saved the world."); }
                case "stop" -> { save(); server.print("Saved the world. Stopping."); return false; }
                default -> {
                    if (line.startsWith("/")) server.runCommand(new CommandSourceStack(server, null), line.substring(1));
                    else playerLine(player(w[0]), raw.substring(w[0].length()).stripLeading(), w);
                }
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            server.print("Bad line: " + line + " (see README for the console's lines)");
        } catch (IllegalArgumentException e) {
            server.print(e.getMessage());
        } catch (RuntimeException e) {
            server.print("An unexpected error occurred: " + e);
        }
        return true;
    }

    private void playerLine(ServerPlayer p, String rest, String[] w) {
        if (rest.startsWith("/")) {
            server.runCommand(new CommandSourceStack(server, p), rest.substring(1).strip());
            return;
        }
        switch (w[1]) {
            case "tab" -> server.print("[" + w[0] + "] " + server.dispatcher.complete(rest.substring(3).stripLeading().replaceFirst("^/", ""), new CommandSourceStack(server, p)));
            case "menu" -> printMenu(p);
            case "inv" -> printInventory(p);
            case "click" -> {
                ChestMenu menu = p.getOpenMenu();
                if (menu == null) throw new IllegalArgumentException(w[0] + " has no menu open.");
                menu.m_150399_(Integer.parseInt(w[2]), 0, ClickType.PICKUP, p);
            }
            case "close" -> p.m_6915_();
            case "hold" -> p.m_150109_().f_35977_ = Math.max(0, Math.min(8, Integer.parseInt(w[2])));
            case "sneak" -> {
                p.sneaking = !p.sneaking;
                server.print("* " + w[0] + (p.sneaking ? " is sneaking" : " stops sneaking"));
            }
            case "use" -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos(w, 2)));
            case "break" -> {
                BlockPos pos = pos(w, 2);
                ServerLevel level = server.m_129783_();
                if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), p))) {
                    level.removeBlock(pos);
                    server.print("* " + w[0] + " breaks the block at " + pos);
                }
            }
            default -> throw new IllegalArgumentException("Unknown line for " + w[0] + ": " + rest);
        }
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p == null) throw new IllegalArgumentException("No player named " + name + " is online.");
        return p;
    }

    public ServerPlayer join(String name) {
        if (server.m_6846_().m_11255_(name) != null) throw new IllegalArgumentException(name + " is already online.");
        // Offline-mode id: the same name always gets the same UUID.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, new GameProfile(id, name));
        p.permissionLevel = ops.contains(name.toLowerCase(Locale.ROOT)) ? 4 : 0;
        List<ItemStack> items = carried.remove(name.toLowerCase(Locale.ROOT));
        if (items != null) Collections.copy(p.m_150109_().f_35974_, items);
        server.m_6846_().m_11314_().add(p);
        server.print("* " + name + " joined the game");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /**
     * In this stub, operators live only in this in-memory, lowercased set and are gone when the
     * process ends, unlike the game, which keeps them in ops.json.
     */
    private void op(String name) {
        ops.add(name.toLowerCase(Locale.ROOT));
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p != null) p.permissionLevel = 4;
        server.print("Made " + name + " a server operator");
    }

    public void leave(ServerPlayer p) {
        p.m_6915_();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        // Unlike the game, which writes a leaving player's data to the world's playerdata folder,
        // this stub writes nothing to disk for the player, so the inventory kept below is lost
        // when the process stops.
        server.m_6846_().m_11314_().remove(p);
        // What a player carried waits, by name, for the next join in this run.
        carried.put(p.m_36316_().getName().toLowerCase(Locale.ROOT), p.m_150109_().f_35974_);
        server.print("* " + p.m_36316_().getName() + " left the game");
    }

    public void give(ServerPlayer p, String item, int count) {
        for (int left = count; left > 0; left -= 64) {
            ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(item)), Math.min(64, left));
            if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
        }
        server.print("Gave " + count + " " + item + " to " + p.m_36316_().getName());
    }

    /**
     * This writes only the level's saved-data storage, unlike the game's save, which also writes
     * chunks, player data and level.dat.
     */
    public void save() {
        server.m_129783_().m_8895_().save();
    }

    private static BlockPos pos(String[] w, int at) {
        return new BlockPos(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private void sign(BlockPos pos, String lines) {
        server.m_129783_().setBlockEntity(new SignBlockEntity(pos, lines.split("\\|", -1)));
        server.print("Placed a sign at " + pos);
    }

    private void chest(BlockPos pos, String item, int count) {
        ChestBlockEntity chest = new ChestBlockEntity(pos);
        for (int slot = 0, left = count; left > 0; slot++, left -= 64)
            chest.getItems().m_6836_(slot, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(item)), Math.min(64, left)));
        server.m_129783_().setBlockEntity(chest);
        server.print("Placed a chest at " + pos);
    }

    private void look(BlockPos pos) {
        BlockEntity be = server.m_129783_().m_7702_(pos);
        if (be instanceof SignBlockEntity sign) {
            for (int i = 0; i < 4; i++) server.print("line " + (i + 1) + ": " + colored(sign.m_277142_().m_277138_(i, false)));
        } else if (be instanceof ChestBlockEntity chest) {
            server.print("chest at " + pos + ":");
            printSlots(chest.getItems().m_6643_(), chest.getItems()::m_8020_, -1);
        } else {
            server.print("Nothing at " + pos);
        }
    }

    /** Text with each part's colour after it in braces, e.g. [buy]{green}. */
    private static String colored(Component c) {
        StringBuilder sb = new StringBuilder(c.getContents());
        if (c.getStyle().getColor() != null && !c.getContents().isEmpty()) sb.append('{').append(c.getStyle().getColor().getSerializedName()).append('}');
        for (Component s : c.getSiblings()) sb.append(colored(s));
        return sb.toString();
    }

    private void printMenu(ServerPlayer p) {
        ChestMenu menu = p.getOpenMenu();
        if (menu == null) {
            server.print(p.m_36316_().getName() + " has no menu open.");
            return;
        }
        server.print("menu \"" + p.getOpenTitle().getString() + "\" (slots 0-" + (menu.slotCount() - 37)
                + ", then the inventory " + (menu.slotCount() - 36) + "-" + (menu.slotCount() - 1) + "):");
        printSlots(menu.slotCount(), menu::getSlotItem, -1);
        if (!menu.m_142621_().m_41619_()) server.print("  carried: " + describe(menu.m_142621_()));
    }

    private void printInventory(ServerPlayer p) {
        Container inv = p.m_150109_();
        server.print(p.m_36316_().getName() + "'s inventory (selected hotbar slot " + p.m_150109_().f_35977_ + "):");
        printSlots(inv.m_6643_(), inv::m_8020_, p.m_150109_().f_35977_);
    }

    /** Each non-empty slot; the one at marked (or none, -1) gets a * before its item. */
    private void printSlots(int size, java.util.function.IntFunction<ItemStack> slot, int marked) {
        for (int i = 0; i < size; i++)
            if (!slot.apply(i).m_41619_()) server.print("  " + i + ": " + (i == marked ? "*" : "") + describe(slot.apply(i)));
    }

    /** Item id, count, name and lore lines. */
    public static String describe(ItemStack stack) {
        StringBuilder sb = new StringBuilder(ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " x" + stack.m_41613_()
                + " \"" + stack.m_41786_().getString() + "\"");
        CompoundTag tag = stack.m_41783_();
        ListTag lore = tag == null ? new ListTag() : tag.m_128469_("display").m_128437_("Lore", 8);
        for (int i = 0; i < lore.size(); i++) sb.append(" | ").append(Component.Serializer.fromJson(lore.m_128778_(i)).getString());
        return sb.toString();
    }
}
