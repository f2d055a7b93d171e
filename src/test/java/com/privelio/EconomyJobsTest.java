/*
 * Runs the economy commands, pay requests and sign shops end to end through the Console harness,
 * each test on a fresh server in its own temporary folder. Tests send console lines, read back
 * what was printed and check balances and saved data through EconomySavedData, AuctionSavedData
 * and ShopSavedData. One test reaches into RequestManager's private static pending map by
 * reflection to age a request. The at helper finds where a message falls in a login's output so
 * that the order of notices can be asserted.
 */
package com.privelio;

import static org.junit.jupiter.api.Assertions.*;

import com.privelio.auction.AuctionListing;
import com.privelio.auction.AuctionSavedData;
import com.privelio.economy.EconomySavedData;
import com.privelio.economy.RequestManager;
import com.privelio.shop.ShopSavedData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EconomyJobsTest {
    @TempDir Path dir;

    /**
     * Returns the index of the first line containing part, or -1. A missing message therefore
     * fails the ordering checks, because each one compares against a line found earlier.
     */
    private static int at(List<String> lines, String part) {
        for (int i = 0; i < lines.size(); i++) if (lines.get(i).contains(part)) return i;
        return -1;
    }

    @Test
    void loadingWritesConfigAndRegistersEveryCommandAndShopEvents() throws Exception {
        Console c = new Console(dir);
        // The first start writes the config file with the default starting balance of 1000.0.
        assertTrue(Files.readString(dir.resolve("config/privelio.toml")).contains("startingBalance = 1000.0"));
        String t = c.said("join ann", "join ben", "ann /balance", "ann /bal", "ann /money", "ann /moneytop",
                "ann /baltop", "ann /pay ben 1", "ann /request ben 1", "ben /payrequest deny", "ann /show",
                "ann /ah", "ann close", "ann /trade ben");
        // The output is passed as the failure message so a failing run shows what was printed.
        assertFalse(t.contains("Unknown or incomplete command"), t);
        assertTrue(t.contains("[ann] Balance: $1000.00"));
        assertTrue(t.contains("Paid $1.00 to ben."));
        assertTrue(t.contains("Pay request from ann denied."));
        assertTrue(t.contains("* ann opens \"Auction House\""));
        assertTrue(t.contains("Trade request sent to ben."));
        // The chest holds 5 diamonds, and the sign's lines are split by "|". The first player to
        // use the sign activates the shop, and a second player then buys 1x Diamond for $10.00.
        String shop = c.said("chest 0 64 1 minecraft:diamond 5", "sign 0 64 0 [buy]|d|1|10", "ann use 0 64 0",
                "ben use 0 64 0");
        assertTrue(shop.contains("[ann] Shop activated!"), shop);
        assertTrue(shop.contains("Purchased 1x Diamond for $10.00."), shop);
    }

    @Test
    void startingBalanceComesFromConfigAndNegativeFallsBackToDefault() throws Exception {
        Path cfg = dir.resolve("a/config/privelio.toml");
        Files.createDirectories(cfg.getParent());
        // A config written before the first start sets the starting balance new players receive.
        Files.writeString(cfg, "startingBalance = 250.0\n");
        Console a = new Console(dir.resolve("a"));
        assertTrue(a.said("join sal").contains("Balance: $250.00"));
        assertEquals(250.0, a.balance("sal"));

        Path bad = dir.resolve("b/config/privelio.toml");
        Files.createDirectories(bad.getParent());
        // A negative starting balance falls back to 1000, and the file is rewritten with that
        // value.
        Files.writeString(bad, "startingBalance = -5.0\n");
        Console b = new Console(dir.resolve("b"));
        assertTrue(b.said("join sam").contains("Balance: $1000.00"));
        assertTrue(Files.readString(bad).contains("startingBalance = 1000.0"));
    }

    @Test
    void loginGrantsOnceShowsNoticesInOrderAndLogoutDropsRequests() throws Exception {
        Console c = new Console(dir);
        // Amy pays 500 and then receives 3 while offline, so she holds 503. A pending auction
        // notice and a listing created at 0L, which is already expired, are added before she
        // rejoins.
        c.run("join amy", "join bo", "amy /pay bo 500", "leave amy", "bo /pay amy 3");
        AuctionSavedData auc = AuctionSavedData.get(c.main.server.m_129783_());
        auc.addPendingNotification(Console.id("amy"), "Your Diamond sold for $9.00.");
        auc.addListing(new AuctionListing(auc.getNextAuctionId(), Console.id("amy"), "amy",
                new ItemStack(Items.f_42417_), 5.0, 0L));
        List<String> in = c.run("join amy");
        int bal = at(in, "[amy] Balance: $503.00"), pay = at(in, "bo paid you $3.00 while you were offline."),
                sold = at(in, "Your Diamond sold"), exp = at(in, "You have 1 expired auction listing to claim.");
        // The login output must come in this order: balance, offline payment, sale notice,
        // expired-listing count.
        assertTrue(bal >= 0 && bal < pay && pay < sold && sold < exp, String.join("\n", in));
        assertEquals("amy", EconomySavedData.get(c.main.server).getKnownPlayers().get(Console.id("amy")));

        // Amy leaving drops both the request she is the target of and the one she made, so neither
        // can be accepted afterwards and her balance stays 503.
        c.run("amy /request bo 5", "bo /request amy 6", "leave amy");
        assertTrue(c.said("bo /payrequest accept").contains("You have no pending pay request"));
        c.run("join amy");
        assertTrue(c.said("amy /payrequest accept").contains("You have no pending pay request"));
        assertEquals(503.0, c.balance("amy"));
    }

    @Test
    void balanceAliasesShowOwnBalanceAndConsoleIsRefused() throws Exception {
        Console c = new Console(dir);
        c.run("join cy");
        for (String cmd : new String[] {"/balance", "/bal", "/money"})
            assertEquals(List.of("[cy] Your balance: $1000.00"), c.run("cy " + cmd));
        assertEquals(List.of("[console] Only players can use this command."), c.run("/balance"));
    }

    @Test
    void moneyPlayerShowsAnotherOnlineBalanceOrNotFound() throws Exception {
        Console c = new Console(dir);
        c.run("op dee", "join dee", "join eli");
        assertEquals(List.of("[dee] eli's balance: $1000.00"), c.run("dee /money eli"));
        assertEquals(List.of("[dee] Player not found: zed"), c.run("dee /money zed"));
    }

    @Test
    void moneyGiveTakeSetResetChangeTheBalance() throws Exception {
        Console c = new Console(dir);
        // Give and take of 25 move gus from 1000 to 1025 and back to 1000. Reset sets the balance
        // to 0, not to the starting balance.
        c.run("op fay", "join fay", "join gus");
        assertTrue(c.said("fay /money give gus 25").contains("[gus] An admin gave you $25.00. Balance: $1025.00"));
        assertEquals(1025.0, c.balance("gus"));
        assertTrue(c.said("fay /money take gus 25").contains("[fay] Took $25.00 from gus. New balance: $1000.00"));
        c.run("fay /money set gus 7.5");
        assertEquals(7.5, c.balance("gus"));
        c.run("fay /money reset gus");
        assertEquals(0.0, c.balance("gus"));
        c.run("fay /money give gus 5");
        // Taking 50 from a balance of 5 takes only the 5 and leaves 0.
        String t = c.said("fay /money take gus 50");
        assertTrue(t.contains("Took all of gus's balance ($5.00). They had less than $50.00."), t);
        assertEquals(0.0, c.balance("gus"));
        // The console can run the admin branch without being a player.
        assertTrue(c.said("/money set gus 3").contains("[console] Set gus's balance to $3.00."));
    }

    @Test
    void moneytopShowsTopTenThenViewersRank() throws Exception {
        Console c = new Console(dir);
        // Eleven players start at 1000 each. Vic pays all of his 1000 to t3, so t3 leads with 2000
        // and vic is last of 12 with $0.00, outside the ten shown.
        for (int i = 1; i <= 11; i++) c.run("join t" + i);
        c.run("join vic", "vic /pay t3 1000");
        String t = c.said("vic /moneytop");
        assertTrue(t.contains("[vic] #1 t3 - $2000.00"), t);
        assertTrue(t.contains("#10 ") && !t.contains("#11 "), t);
        assertTrue(t.contains("You are ranked #12 with $0.00"), t);
        // A viewer who is already in the top ten gets no rank line.
        String top = c.said("t3 /baltop");
        assertTrue(top.contains("#1 t3") && !top.contains("You are ranked"), top);
    }

    @Test
    void payReachesOnlineAndOfflinePlayersAndRefusesBadTargets() throws Exception {
        Console c = new Console(dir);
        String t = c.said("join pa", "join pb", "pa /pay pb 5");
        assertTrue(t.contains("[pa] Paid $5.00 to pb.") && t.contains("[pb] pa paid you $5.00."), t);
        // After pb leaves, payments still reach pb, and tab completion still offers the name. Pa
        // ends at 1000 - 5 - 6 = 989 and pb at 1011.
        c.run("leave pb");
        assertTrue(c.said("pa /pay pb 6").contains("Paid $6.00 to pb (offline). They'll be notified on login."));
        assertEquals(List.of("[pa] [pb]"), c.run("pa tab /pay pb"));
        assertEquals(989.0, c.balance("pa"));
        assertEquals(1011.0, c.balance("pb"));
        assertTrue(c.said("join pb").contains("pa paid you $6.00 while you were offline."));
        // "PA" matches pa's own name regardless of case, so it is refused as a self-payment.
        assertEquals(List.of("[pa] You cannot pay yourself."), c.run("pa /pay PA 1"));
        // 990 is more than pa's 989, so the payment is refused.
        assertEquals(List.of("[pa] You don't have enough money. Balance: $989.00"), c.run("pa /pay pb 990"));
        assertTrue(c.said("pa /pay zed 1").contains("Player not found: zed."));
        assertEquals(989.0, c.balance("pa"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void requestAcceptPaysDenyTellsRequesterAndOldRequestExpires() throws Exception {
        Console c = new Console(dir);
        String t = c.said("join ra", "join rb", "ra /request rb 20");
        assertTrue(t.contains("[rb] ra is requesting $20.00 from you.") && t.contains("[Accept] </payrequest accept>")
                && t.contains("[Deny]</payrequest deny>"), t);
        // Accepting 20 moves ra to 1020 and rb to 980.
        assertTrue(c.said("rb /payrequest accept").contains("[ra] rb accepted your request and paid you $20.00."));
        assertEquals(1020.0, c.balance("ra"));
        assertEquals(980.0, c.balance("rb"));
        assertTrue(c.said("ra /request rb 3", "rb /payrequest deny").contains("[ra] rb denied your pay request of $3.00."));

        c.run("ra /request rb 4");
        Field f = RequestManager.class.getDeclaredField("pending");
        f.setAccessible(true);
        // The map is static, so it is read with a null target and keyed by the UUID of the player
        // asked to pay.
        Map<UUID, Object> pending = (Map<UUID, Object>) f.get(null);
        Constructor<?> k = pending.get(Console.id("rb")).getClass().getDeclaredConstructors()[0];
        k.setAccessible(true);
        // The first declared constructor of the entry class is used to rebuild rb's entry with the
        // same requester and amount but a time 61,000 ms in the past. Accepting then finds no
        // valid request, and rb stays at 980.
        pending.put(Console.id("rb"), k.newInstance(Console.id("ra"), "ra", 4.0, System.currentTimeMillis() - 61_000));
        assertTrue(c.said("rb /payrequest accept").contains("You have no pending pay request (or it expired)."));
        assertEquals(980.0, c.balance("rb"));
    }

    @Test
    void everythingIsStillThereAfterRestart() throws Exception {
        Console c = new Console(dir);
        // Before the restart, sa pays the offline sb 10, blacklists stone, sets min 2 and expiry
        // 5, turns IDs on, sells a diamond for 50 and activates the shop.
        c.run("op sa", "join sa", "join sb", "leave sb", "sa /pay sb 10", "give sa minecraft:stone",
                "sa /ah admin blacklist", "sa /ah admin min 2", "sa /ah admin expire 5", "sa /ah admin identify",
                "give sa minecraft:diamond", "sa hold 1", "sa /ah sell 50", "chest 0 64 1 minecraft:diamond 5",
                "sign 0 64 0 [buy]|d|1|10", "sa use 0 64 0");
        Console c2 = c.restart();
        // Balances, known names, listing, settings and the shop sign all survive the restart: sa
        // has 990 and sb 1010.
        assertEquals(990.0, c2.balance("sa"));
        assertEquals(1010.0, c2.balance("sb"));
        assertEquals("sb", EconomySavedData.get(c2.main.server).getKnownPlayers().get(Console.id("sb")));
        AuctionSavedData auc = AuctionSavedData.get(c2.main.server.m_129783_());
        assertEquals(1, auc.getListings().size());
        assertEquals(50.0, auc.getListings().get(0).price);
        assertTrue(auc.isItemBlacklisted(new ResourceLocation("minecraft:stone")));
        assertEquals(2.0, auc.getMinPrice());
        assertEquals(5, auc.getExpirationHours());
        assertTrue(auc.areIdsVisible());
        assertTrue(ShopSavedData.get(c2.main.server).hasSign(new BlockPos(0, 64, 0)));
        // the stand-in keeps no blocks, so the same sign and chest are placed again
        String t = c2.said("join sb", "chest 0 64 1 minecraft:diamond 5", "sign 0 64 0 [buy]|d|1|10", "sb use 0 64 0");
        assertTrue(t.contains("sa paid you $10.00 while you were offline."), t);
        assertTrue(t.contains("[sa's Shop] Purchased 1x Diamond"), t);
        // sb's login must not print a fresh starting balance, which shows that the earlier grant
        // is not repeated after the restart.
        assertFalse(t.contains("Balance: $1000.00"), t);
    }

    @Test
    void takeIsCappedAtTheBalanceEvenWhenItIsZero() throws Exception {
        Console c = new Console(dir);
        c.run("op ha", "join ha", "join hb");
        // Taking 1000 empties hb. Taking 10 from a zero balance still reports taking all of it,
        // $0.00, and notifies hb.
        assertTrue(c.said("ha /money take hb 1000").contains("[ha] Took $1000.00 from hb. New balance: $0.00"));
        String t = c.said("ha /money take hb 10");
        assertTrue(t.contains("Took all of hb's balance ($0.00). They had less than $10.00."), t);
        assertTrue(t.contains("[hb] An admin removed $0.00 from your balance. Balance: $0.00"), t);
        assertEquals(0.0, c.balance("hb"));
    }

    @Test
    void newRequestReplacesOldAndAcceptWithoutMoneyUsesItUp() throws Exception {
        Console c = new Console(dir);
        // kb's request replaces ka's as the one pending for kc, so accepting pays kb 7. ka stays
        // 1000, kb goes to 1007 and kc to 993.
        c.run("join ka", "join kb", "join kc", "ka /request kc 5", "kb /request kc 7", "kc /payrequest accept");
        assertEquals(1000.0, c.balance("ka"));
        assertEquals(1007.0, c.balance("kb"));
        c.run("ka /request kc 5000");
        // A failed accept for lack of money still uses up the request, so the second accept finds
        // none and kc keeps 993.
        assertTrue(c.said("kc /payrequest accept").contains("You don't have enough money. Balance: $993.00, Requested: $5000.00"));
        assertTrue(c.said("kc /payrequest accept").contains("You have no pending pay request"));
        assertEquals(993.0, c.balance("kc"));
    }

    @Test
    void offlinePayNoticesComeInOrderOnceAtNextLogin() throws Exception {
        Console c = new Console(dir);
        // "MB" finds the offline player mb regardless of case. The two payments are reported after
        // the balance line, in the order they were made.
        c.run("join ma", "join mb", "leave mb", "ma /pay MB 5", "ma /pay mb 6");
        List<String> in = c.run("join mb");
        int first = at(in, "ma paid you $5.00 while"), second = at(in, "ma paid you $6.00 while");
        assertTrue(at(in, "Balance: $1011.00") < first && first < second, String.join("\n", in));
        // A later rejoin prints only the leave, join and balance lines, so each offline notice is
        // shown only once.
        assertEquals(List.of("* mb left the game", "* mb joined the game", "[mb] Balance: $1011.00"),
                c.run("leave mb", "join mb"));
    }

    @Test
    void economySavedDataRoundTripsThroughSaveAndLoad() throws Exception {
        Console c = new Console(dir);
        c.run("join na", "join nb", "leave nb", "na /pay nb 2.5");
        EconomySavedData eco = EconomySavedData.get(c.main.server);
        // The tag built from eco is fed to EconomySavedData.load, so the copy must match: na has
        // 1000 - 2.5 = 997.5 and nb 1002.5, with nb still holding the offline notice.
        EconomySavedData back = EconomySavedData.load(eco.m_7176_(new CompoundTag()));
        UUID nb = Console.id("nb");
        assertEquals(997.5, back.getBalance(Console.id("na")));
        assertEquals(1002.5, back.getBalance(nb));
        assertEquals(Map.of(Console.id("na"), "na", nb, "nb"), back.getKnownPlayers());
        assertTrue(back.hasInitialized(nb));
        assertEquals(List.of("na paid you $2.50 while you were offline."), back.getAndClearPendingPayNotifications(nb));
    }

    @Test
    void nonOpCannotReachMoneyAdminBranches() throws Exception {
        Console c = new Console(dir);
        c.run("join oa", "join ob");
        // For a non-op, the give and other-player branches of /money are unknown commands, and tab
        // completion for "g" offers nothing.
        assertTrue(c.said("ob /money give oa 5").contains("[ob] Unknown or incomplete command"));
        assertTrue(c.said("ob /money oa").contains("[ob] Unknown or incomplete command"));
        assertEquals(List.of("[ob] []"), c.run("ob tab /money g"));
        assertEquals(1000.0, c.balance("oa"));
        // Granting op changes what tab completion offers at once, without rejoining.
        c.run("op ob");
        assertEquals(List.of("[ob] [give]"), c.run("ob tab /money g"));
    }
}
