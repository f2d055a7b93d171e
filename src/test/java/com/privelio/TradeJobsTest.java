/*
 * Tests the player trade menus through the same scripted Console, reading menus as numbered slot
 * lines and checking chat, inventories and balances. A trade starts with /trade, which either
 * names a player or opens a paged list of heads to pick from, and the other player accepts or
 * denies in a request menu. In the open trade, each side clicks slots to offer items and to raise
 * or lower a money offer. Both sides must confirm, and any change clears confirmations.
 * Cancelling, closing or leaving hands offered items back.
 */
package com.privelio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TradeJobsTest {
    @TempDir Path dir;
    Console c;

    @BeforeEach
    void start() throws Exception {
        c = new Console(dir);
    }

    /**
     * Both players join, a asks b by name, and b clicks slot 11, the Accept Trade button of the
     * request menu, so both trade menus end up open.
     */
    private void trade(String a, String b) {
        c.run("join " + a, "join " + b, a + " /trade " + b, b + " click 11");
    }

    /**
     * The command line comes first and the text to find second, the reverse of the ShopJobsTest
     * helper.
     */
    private boolean has(String line, String text) {
        return c.said(line).contains(text);
    }

    @Test
    void tradeWithoutNameListsOnlinePlayersPagedAndClickSendsRequest() {
        c.run("join aa");
        // 46 players, p10 to p55, join after aa. The list leaves aa out, and page 2 starts with
        // p55, so a page holds 45 heads; clicking 50 turns the page.
        for (int i = 10; i < 56; i++) c.run("join p" + i);
        String menu = c.said("aa /trade", "aa menu");
        assertTrue(menu.contains("* aa opens \"Trade — Select a Player\""));
        assertTrue(menu.contains("0: minecraft:player_head x1 \"p10\""));
        assertTrue(menu.contains("Page 1 / 2"));
        assertFalse(menu.contains("\"aa\""));
        assertTrue(c.said("aa click 50", "aa menu").contains("0: minecraft:player_head x1 \"p55\""));
        // Clicking head 0 on page 2 sends the request to p55 and opens p55's request menu at once.
        String sent = c.said("aa click 0");
        assertTrue(sent.contains("[aa] Trade request sent to p55."));
        assertTrue(sent.contains("* p55 opens \"Trade Request\""));
    }

    @Test
    void tradeRequestDenyTellsRequesterAndAcceptOpensTradeForBoth() {
        c.run("join ann", "join ben");
        String asked = c.said("ann /trade ben", "ben menu");
        assertTrue(asked.contains("[ben] ann wants to trade with you."));
        assertTrue(asked.contains("11: minecraft:lime_stained_glass x1 \"Accept Trade\""));
        assertTrue(asked.contains("15: minecraft:red_stained_glass x1 \"Deny Trade\""));
        // Denying tells the requester and closes ben's menu. A fresh request accepted with slot 11
        // opens a menu for each side, titled with the partner's name.
        assertTrue(has("ben click 15", "[ann] ben denied your trade request."));
        assertTrue(has("ben menu", "ben has no menu open."));
        String accepted = c.said("ann /trade ben", "ben click 11");
        assertTrue(accepted.contains("* ann opens \"Trade with ben\""));
        assertTrue(accepted.contains("* ben opens \"Trade with ann\""));
        // Clicking 22 cancels the open trade, as the cancel test shows.
        c.run("ann click 22");
    }

    @Test
    void bothConfirmingSwapsOfferedItemsAndMoneyAndChangesClearConfirmations() {
        trade("amy", "bo");
        c.run("give amy minecraft:diamond 5", "give bo minecraft:emerald 7",
                "amy click 81", "amy click 0", "bo click 81", "bo click 1", "amy click 51", "bo click 49");
        assertTrue(has("amy menu", "7: minecraft:emerald x7"));
        assertTrue(has("bo menu", "49: minecraft:lime_stained_glass x1 \"Confirmed\""));
        // Changing amy's money offer turns bo's lime Confirmed button back to the yellow Confirm
        // Trade one.
        c.run("amy click 50");
        String bo = c.said("bo menu");
        assertTrue(bo.contains("49: minecraft:yellow_stained_glass x1 \"Confirm Trade\""));
        assertTrue(bo.contains("amy's Money Offer: $110.00"));
        // After bo confirms again, amy's clicks on her offer slots 0 and 1 clear his confirmation
        // too.
        c.run("bo click 49", "amy click 0", "amy click 1");
        assertTrue(has("bo menu", "\"Confirm Trade\""));
        String done = c.said("bo click 49", "amy click 49");
        assertTrue(done.contains("[amy] Trade completed successfully."));
        assertTrue(done.contains("[bo] Trade completed successfully."));
        assertTrue(has("amy inv", "minecraft:emerald x7"));
        assertTrue(has("bo inv", "minecraft:diamond x5"));
        // Amy pays her $110 offer: 1000 - 110 = 890 and 1000 + 110 = 1110.
        assertEquals(890, c.balance("amy"), 1e-9);
        assertEquals(1110, c.balance("bo"), 1e-9);
    }

    @Test
    void moneyOfferIsCappedAtBalanceAndNeverBelowZero() {
        trade("cy", "di");
        // With $750 taken, cy has $250, and button 52 offers no more than that; 48 and then 46
        // lower it, and it stops at $0 rather than going negative.
        c.run("/money take cy 750", "cy click 52");
        assertTrue(has("cy menu", "Your Money Offer: $250.00"));
        c.run("cy click 48", "cy click 46");
        assertTrue(has("di menu", "cy's Money Offer: $0.00"));
        c.run("cy click 22");
    }

    @Test
    void cancelCloseAndLeaveReturnEveryOfferedItem() {
        trade("ed", "flo");
        c.run("give ed minecraft:diamond 5", "give flo minecraft:emerald 7",
                "ed click 81", "ed click 0", "flo click 81", "flo click 0");
        // Clicking cancel, closing the menu and leaving the server each tell ed the trade is
        // cancelled and put the offered diamonds x5 and emeralds x7 back.
        assertTrue(has("flo click 22", "[ed] Trade cancelled."));
        assertTrue(has("ed inv", "minecraft:diamond x5"));
        assertTrue(has("flo inv", "minecraft:emerald x7"));
        c.run("ed /trade flo", "flo click 11", "ed click 81", "ed click 0");
        assertTrue(has("flo close", "[ed] Trade cancelled."));
        assertTrue(has("ed inv", "minecraft:diamond x5"));
        c.run("ed /trade flo", "flo click 11", "flo click 81", "flo click 0");
        // The Inventory is fetched before flo leaves, so the check after leaving reads the object
        // flo had during the trade.
        Inventory flo = c.main.player("flo").m_150109_();
        assertTrue(has("leave flo", "[ed] Trade cancelled."));
        assertEquals(7, flo.m_8020_(0).m_41613_());
        assertTrue(has("ed menu", "ed has no menu open."));
        // The real server posts the logout with the menu still open, then saves the player and
        // takes them off the list before the menu closes.
        c.run("join flo", "ed /trade flo", "flo click 11", "flo click 81", "flo click 0", "flo click 49");
        // Flo has already confirmed here; ed's confirm after the logout and removal must not
        // finish the trade, and the saved player object must still hold the 7 emeralds.
        ServerPlayer gone = c.main.player("flo");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(gone));
        c.main.server.m_6846_().m_11314_().remove(gone);
        c.run("ed click 49");
        assertEquals(7, gone.m_150109_().m_8020_(0).m_41613_());
    }

    @Test
    void sideThatCannotPayKeepsTradeOpenWithOffers() {
        // Alice offers 5 diamonds and her full $1000 with 52 and bob confirms; then carol, who is
        // op, takes $950 from alice, so alice's confirm fails the money check.
        trade("alice", "bob");
        c.run("join carol", "op carol", "give alice minecraft:diamond 5", "alice click 81", "alice click 0",
                "alice click 52", "bob click 49", "carol /money take alice 950");
        String failed = c.said("alice click 49");
        assertTrue(failed.contains("[alice] You do not have enough money for this trade."));
        assertTrue(failed.contains("[bob] alice does not have enough money."));
        // The failed trade stays open with the diamonds, the $1000 offer and an unconfirmed
        // button, and no money moved: alice 50, bob 1000.
        String menu = c.said("bob menu");
        assertTrue(menu.contains("6: minecraft:diamond x5"));
        assertTrue(menu.contains("alice's Money Offer: $1000.00"));
        assertTrue(menu.contains("\"Confirm Trade\""));
        assertEquals(50, c.balance("alice"), 1e-9);
        assertEquals(1000, c.balance("bob"), 1e-9);
        // The same check for bob: alice lowers her offer with 46, bob offers $1000 and alice
        // confirms, and once bob is down to $50 his confirm fails too.
        c.run("alice click 46", "bob click 52", "alice click 49", "carol /money take bob 950");
        failed = c.said("bob click 49");
        assertTrue(failed.contains("[bob] You do not have enough money for this trade."));
        assertTrue(failed.contains("[alice] bob does not have enough money."));
        assertTrue(has("alice menu", "0: minecraft:diamond x5"));
        c.run("alice click 22");
    }
}
