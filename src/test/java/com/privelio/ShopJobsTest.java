/*
 * Drives the shop feature end to end through a Console that runs scripted commands in a fresh
 * temporary folder for each test, with alice and bob joined beforehand. Each test places chests
 * and signs by coordinates and right-clicks a sign to activate it as a buy, sell or server shop.
 * Players then trade at it, and the test checks the text Console gives back, balances, inventories
 * and chest contents. Order within a batch matters, since later commands act on the blocks, items
 * and money left by earlier ones. Balances start at 1000, as the untouched totals show.
 */
package com.privelio;

import static org.junit.jupiter.api.Assertions.*;

import com.privelio.shop.ShopSavedData;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopJobsTest {
    @TempDir Path dir;
    Console c;

    @BeforeEach
    void start() throws Exception {
        c = new Console(dir);
        c.run("join alice", "join bob");
    }

    private boolean has(String text, String... lines) {
        return c.said(lines).contains(text);
    }

    /**
     * Builds alice's sell shop, which buys one emerald for $5 at the sign at 0 64 0 with its chest
     * at 0 64 1, and has alice hold an emerald when she activates it. The argument is appended
     * straight to the chest command, so it must begin with a space, as " minecraft:dirt 1664"
     * does.
     */
    private void sellShop(String lines) {
        c.run("give alice minecraft:emerald 1", "chest 0 64 1" + lines, "sign 0 64 0 [sell]|e|1|$5", "alice use 0 64 0");
    }

    @Test
    void rightClickActivatesShopSignsAndExplainsBadOnes() {
        // The activation message names the item found in the chest, Diamond, not the "gems" text
        // on the sign's second line.
        assertTrue(has("[alice] Shop activated! Trading 2x Diamond for $5.00.",
                "chest 0 64 1 minecraft:diamond 10", "sign 0 64 0 [buy]|gems|2|$5", "alice use 0 64 0"));
        assertTrue(has("line 1: [buy]{green}", "look 0 64 0"));
        // Each of these rewrites the sign at 3 64 0 with one bad field before any chest stands
        // beside it, so field errors are reported ahead of the missing storage.
        assertTrue(has("Quantity must be between 1 and 64.", "sign 3 64 0 [buy]|x|65|5", "alice use 3 64 0"));
        assertTrue(has("Invalid quantity on line 3", "sign 3 64 0 [buy]|x|a|5", "alice use 3 64 0"));
        assertTrue(has("Invalid price on line 4", "sign 3 64 0 [buy]|x|1|abc", "alice use 3 64 0"));
        // NaN parses as a Java double, yet it is still refused as a price.
        assertTrue(has("Invalid price on line 4", "sign 3 64 0 [buy]|x|1|NaN", "alice use 3 64 0"));
        // The new sign at 0 64 2 sits beside alice's chest at 0 64 1, so bob cannot claim that
        // storage.
        assertTrue(has("[bob] This storage belongs to another player's shop.", "sign 0 64 2 [buy]|x|1|1", "bob use 0 64 2"));
        assertTrue(has("Price must be greater than 0.", "sign 3 64 0 [buy]|x|1|0", "alice use 3 64 0"));
        assertTrue(has("No storage found adjacent to this sign.", "sign 3 64 0 [buy]|x|1|5", "alice use 3 64 0"));
        // An empty chest placed beside the same valid sign turns the missing-storage error into
        // the empty-storage one.
        assertTrue(has("The linked storage is empty.", "chest 3 64 1", "alice use 3 64 0"));
        // With an empty chest, a sell shop takes its item from the activating player's hand; once
        // alice holds a gold ingot, the same sign activates for it.
        assertTrue(has("Hold the item you want to accept", "sign 6 64 0 [sell]|x|1|5", "chest 6 64 1", "alice use 6 64 0"));
        assertTrue(has("Trading 1x Gold Ingot for $5.00.", "give alice minecraft:gold_ingot 1", "alice use 6 64 0"));
        // Server shops need op: bob is refused first, then after op bob the server-buy sign asks
        // for a held item, and with an emerald in hand his server-sell sign activates with an aqua
        // first line.
        assertTrue(has("You don't have permission to create server shops.", "sign 9 64 0 [server-sell]|x|1|5", "bob use 9 64 0"));
        assertTrue(has("Hold the item you want to sell", "op bob", "sign 12 64 0 [server-buy]|x|1|5", "bob use 12 64 0"));
        String server = c.said("give bob minecraft:emerald 1", "bob use 9 64 0", "look 9 64 0");
        assertTrue(server.contains("Shop activated! Trading 1x Emerald for $5.00."));
        assertTrue(server.contains("line 1: [server-sell]{aqua}"));
    }

    @Test
    void buyingAndSellingMoveItemsAndMoneyAndRefusalsAreExplained() {
        // Alice is op so she can set up both server shops; the one emerald in her hand sets the
        // item for all three emerald shops.
        c.run("op alice", "give alice minecraft:emerald 1",
                "chest 0 64 1 minecraft:diamond 2", "sign 0 64 0 [buy]|d|2|$5", "alice use 0 64 0",
                "chest 3 64 1", "sign 3 64 0 [sell]|e|1|$4", "alice use 3 64 0",
                "sign 6 64 0 [server-buy]|e|3|$10", "alice use 6 64 0",
                "sign 9 64 0 [server-sell]|e|1|$2", "alice use 9 64 0");
        assertTrue(has("[bob] [alice's Shop] Purchased 2x Diamond for $5.00.", "bob use 0 64 0"));
        assertTrue(has("[bob] [Server Shop] Purchased 3x Emerald for $10.00.", "bob use 6 64 0"));
        assertTrue(has("[bob] [alice's Shop] Sold 1x Emerald for $4.00.", "bob use 3 64 0"));
        assertTrue(has("[bob] [Server Shop] Sold 1x Emerald for $2.00.", "bob use 9 64 0"));
        // Bob: 1000 - 5 - 10 + 4 + 2 = 991. Alice gains 5 for the diamonds and pays 4 for bob's
        // emerald: 1000 + 5 - 4 = 1001. The server shops leave her balance alone.
        assertEquals(991, c.balance("bob"), 1e-9);
        assertEquals(1001, c.balance("alice"), 1e-9);
        String inv = c.said("bob inv");
        // Bob got 3 emeralds from the server shop and sold one to each sell shop, so one is left.
        assertTrue(inv.contains("minecraft:diamond x2") && inv.contains("minecraft:emerald x1"), inv);
        assertFalse(has("diamond", "look 0 64 1"));
        assertTrue(has("0: minecraft:emerald x1", "look 3 64 1"));
        // Bob's first purchase took both diamonds, so the chest can no longer fill a lot.
        assertTrue(has("[bob] [alice's Shop] Not enough stock.", "bob use 0 64 0"));
        assertTrue(has("[alice] You cannot use your own shop.", "alice use 3 64 0"));
        // With 1000 taken, bob cannot pay $10, and his single emerald is left as it was.
        assertTrue(has("You can't afford this.", "/money take bob 1000", "bob use 6 64 0"));
        assertTrue(has("emerald x1", "bob inv"));
    }

    /** Stands for a protection mod that cancels every block break. */
    public static class Protection {
        @SubscribeEvent
        public void onBreak(BlockEvent.BreakEvent event) {
            event.setCanceled(true);
        }
    }

    @Test
    void breakingShopSignRemovesShopUnlessTheBreakIsCancelled() {
        c.run("chest 0 64 1 minecraft:diamond 10", "sign 0 64 0 [buy]|d|1|$5", "alice use 0 64 0");
        assertTrue(has("[alice] Shop sign removed.", "alice break 0 64 0"));
        assertFalse(ShopSavedData.get(c.main.server).hasSign(new BlockPos(0, 64, 0)));
        assertFalse(has("Purchased", "bob use 0 64 0"));
        assertEquals(1000, c.balance("bob"), 1e-9);
        // This sign reuses the same chest, which still holds all 10 diamonds because the use after
        // the break bought nothing.
        c.run("sign 0 64 2 [buy]|d|1|$5", "alice use 0 64 2");
        // Protection goes on Forge's shared event bus; with every break cancelled, the shop must
        // survive and keep selling.
        MinecraftForge.EVENT_BUS.register(new Protection());
        assertFalse(has("Shop sign removed.", "alice break 0 64 2"));
        assertTrue(has("Purchased 1x Diamond", "bob use 0 64 2"));
    }

    @Test
    void sneakBuyFromPartialStockTakesOnlyFullLots() {
        // 7 diamonds in lots of 3 at $1: a sneaking buyer gets 2 full lots, 6 diamonds for $2,
        // leaving 1, too few for another lot; 1000 - 2 = 998.
        c.run("chest 0 64 1 minecraft:diamond 7", "sign 0 64 0 [buy]|d|3|$1", "alice use 0 64 0", "bob sneak");
        assertTrue(has("Purchased 6x Diamond for $2.00.", "bob use 0 64 0"));
        assertTrue(has("0: minecraft:diamond x1", "look 0 64 1"));
        assertTrue(has("Not enough stock.", "bob use 0 64 0"));
        assertEquals(998, c.balance("bob"), 1e-9);
    }

    @Test
    void shopThatCannotPayRefusesSellerWhoKeepsItems() {
        // Alice's whole 1000 is taken, so her shop cannot pay the $5, and bob keeps both his
        // emerald and his balance.
        sellShop("");
        c.run("/money take alice 1000", "give bob minecraft:emerald 1");
        assertTrue(has("[bob] [alice's Shop] This shop can't afford to buy right now.", "bob use 0 64 0"));
        assertTrue(has("minecraft:emerald x1", "bob inv"));
        assertEquals(1000, c.balance("bob"), 1e-9);
    }

    @Test
    void chestTooFullForBulkSaleRefusesAndKeepsItems() {
        // 1664 dirt is 26 stacks of 64, which leaves one slot of a 27-slot chest, room for only 64
        // of bob's 100 emeralds. The sale is refused whole rather than filled in part, so his
        // stacks of 64 and 36 remain.
        sellShop(" minecraft:dirt 1664");
        c.run("give bob minecraft:emerald 100", "bob sneak");
        assertTrue(has("[bob] [alice's Shop] Shop storage is full.", "bob use 0 64 0"));
        String inv = c.said("bob inv");
        assertTrue(inv.contains("emerald x64") && inv.contains("emerald x36"), inv);
        assertFalse(has("emerald", "look 0 64 1"));
        assertEquals(1000, c.balance("bob"), 1e-9);
    }

    @Test
    void sneakTradesBuy64OverQuantityLotsAndSellEveryFullLotHeld() {
        // Sneaking, bob buys as many 5-diamond lots as fit in 64: 64 / 5 = 12 lots, so 60 diamonds
        // for $12, though the chest holds 100.
        c.run("chest 3 64 1 minecraft:diamond 100", "sign 3 64 0 [buy]|d|5|$1", "alice use 3 64 0", "bob sneak");
        assertTrue(has("Purchased 60x Diamond for $12.00.", "bob use 3 64 0"));
        c.run("sign 6 64 0 [sell]|e|2|$1", "chest 6 64 1", "give alice minecraft:emerald 1", "alice use 6 64 0",
                "give bob minecraft:emerald 7");
        // Bob is still sneaking and holds 7 emeralds: 3 full lots of 2 sell for $3, and the odd
        // one stays with him.
        assertTrue(has("Sold 6x Emerald for $3.00.", "bob use 6 64 0"));
        assertTrue(has("emerald x1", "bob inv"));
    }
}
