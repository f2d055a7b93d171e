/*
 * Runs the auction house end to end through the Console harness. Each test gets a fresh server in
 * its own temporary folder, feeds console lines such as "bob /ah" or "bob click 47", and checks
 * the printed lines together with the state of AuctionSavedData and EconomySavedData. The list
 * helpers write listings straight into the saved data, skipping the sell command and its price
 * checks, and take a chosen creation time so that expiry can be forced with 0L. The slot and names
 * helpers parse the "<who> menu" dump to read one slot or the item names in the listing area.
 */
package com.privelio;

import static org.junit.jupiter.api.Assertions.*;

import com.privelio.auction.AuctionListing;
import com.privelio.auction.AuctionSavedData;
import com.privelio.economy.EconomySavedData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuctionJobsTest {
    /**
     * JUnit gives each test its own empty folder, so no saved data carries over between tests.
     */
    @TempDir Path dir;
    Console c;
    AuctionSavedData data;

    @BeforeEach
    void start() throws Exception {
        c = new Console(dir);
        // Tests assert on this object after running commands, so they rely on it being the same
        // instance the server's commands use.
        data = AuctionSavedData.get(c.main.server.m_129783_());
    }

    /**
     * Takes the next free id, builds a one-item listing under the seller's offline UUID from
     * Console.id, and returns that id so a test can remove or re-add it.
     */
    int list(String seller, String item, double price, long created) {
        int id = data.getNextAuctionId();
        data.addListing(new AuctionListing(id, Console.id(seller), seller,
            new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:" + item)), 1), price, created));
        return id;
    }

    /**
     * Uses the current time as the creation time, so the listing is active under any expiry window
     * of an hour or more.
     */
    int listNow(String seller, String item, double price) {
        return list(seller, item, price, System.currentTimeMillis());
    }

    /**
     * Menu dump lines look like two spaces, the slot number, ": " and the slot text. An empty
     * string comes back when the slot is absent, so contains checks on it are false.
     */
    String slot(String who, int n) {
        for (String l : c.run(who + " menu")) if (l.startsWith("  " + n + ": ")) return l;
        return "";
    }

    String names(String who) {
        List<String> out = new ArrayList<>();
        for (String l : c.run(who + " menu")) {
            if (!l.startsWith("  ")) continue;
            // The slot number sits between column 2 and the first colon, so "  12: ..." gives 12.
            int n = Integer.parseInt(l.substring(2, l.indexOf(':')));
            // Only slots 0 to 44 count as listings; the bottom row of the 54-slot menu, 45 to 53,
            // holds controls. The name is the text between the first two quotes, so "  3:
            // \"Apple\" ..." adds Apple.
            if (n < 45) out.add(l.substring(l.indexOf('"') + 1, l.indexOf('"', l.indexOf('"') + 1)));
        }
        // Names are joined in slot order, and an empty page gives "".
        return String.join(",", out);
    }

    @Test
    void ahOpensSixRowHouseThatSortsAndPagesByClicking() {
        c.run("join bob");
        listNow("alice", "diamond", 30);
        listNow("alice", "stone", 10);
        listNow("alice", "apple", 20);
        assertTrue(c.said("bob /ah").contains("* bob opens \"Auction House\""));
        assertTrue(c.said("bob menu").contains("(slots 0-53,"));
        assertTrue(slot("bob", 45).contains("\"Your Listings\""));
        assertTrue(slot("bob", 46).contains("\"Newest First\""));
        assertTrue(slot("bob", 47).contains("\"Cheapest First\""));
        // Bob holds the default starting balance of 1000.
        assertTrue(slot("bob", 49).contains("\"Balance: $1000.00\""));
        assertTrue(slot("bob", 51).contains("\"Most Expensive First\""));
        assertTrue(slot("bob", 52).contains("\"Item Name A-Z\""));
        assertEquals("Apple,Stone,Diamond", names("bob"));
        c.run("bob click 47");
        assertEquals("Stone,Apple,Diamond", names("bob"));
        c.run("bob click 51");
        assertEquals("Diamond,Apple,Stone", names("bob"));
        c.run("bob click 52");
        assertEquals("Apple,Diamond,Stone", names("bob"));
        c.run("bob click 46");
        assertEquals("Apple,Stone,Diamond", names("bob"));

        // 43 more listings make 46 in all, one more than the 45 listing slots. Sorted most
        // expensive first, page 1 holds the 43 cobblestones, the diamond and the apple, and page 2
        // holds only the stone. The sort order is kept across page clicks.
        for (int i = 0; i < 43; i++) listNow("alice", "cobblestone", 500);
        c.run("bob click 51");
        assertTrue(slot("bob", 0).contains("\"Cobblestone\""));
        assertTrue(slot("bob", 50).contains("\"Page 2\""));
        c.run("bob click 50");
        assertEquals("Stone", names("bob"));
        assertTrue(slot("bob", 48).contains("\"Page 1\""));
        c.run("bob click 48");
        assertTrue(slot("bob", 0).contains("\"Cobblestone\""));
    }

    @Test
    void sellListsHeldItemAndRefusesBadPriceEmptyHandAndBlacklistedItem() {
        c.run("join alice", "join bob", "give alice minecraft:diamond 3", "give bob minecraft:stone 1");
        String s = c.said("alice /ah sell 50");
        assertTrue(s.contains("[alice] Listed Diamond for $50.00."));
        assertTrue(s.contains("[bob] [Auction] alice listed Diamond for $50.00!"));
        assertFalse(c.said("alice inv").contains("diamond"));
        AuctionListing l = data.getListings().get(0);
        assertEquals(Console.id("alice"), l.sellerId);
        assertEquals(50.0, l.price);
        assertEquals(3, l.item.m_41613_());

        // Default bounds are 1.00 and 1000000.00, so 0.5 is below the minimum and 1000001 is above
        // the maximum.
        assertTrue(c.said("bob /ah sell 0.5").contains("[bob] Minimum auction price is $1.00."));
        assertTrue(c.said("bob /ah sell 1000001").contains("[bob] Maximum auction price is $1000000.00."));
        // Alice's hand is empty here because her diamonds were listed above.
        assertTrue(c.said("alice /ah sell 5").contains("[alice] You must hold an item to sell."));
        data.toggleBlacklistItem(new ResourceLocation("minecraft:stone"));
        assertTrue(c.said("bob /ah sell 5").contains("[bob] This item cannot be sold on the auction house."));
        // Each refusal leaves the listings and bob's stone untouched.
        assertEquals(1, data.getListings().size());
        assertTrue(c.said("bob inv").contains("minecraft:stone x1"));
    }

    @Test
    void buyingPaysSellerGivesItemAndRefusesOwnListingNoMoneyVanishedOrExpired() {
        // Slot 0 opens the confirm menu and slot 11 buys. Bob goes from 1000 to 950 and alice from
        // 1000 to 1050, and the item goes to the buyer.
        c.run("join alice", "join bob", "give alice minecraft:diamond 3", "alice /ah sell 50", "bob /ah");
        assertTrue(c.said("bob click 0").contains("* bob opens \"Confirm Purchase\""));
        String s = c.said("bob click 11");
        assertTrue(s.contains("[bob] Purchase successful! You paid $50.00."));
        assertTrue(s.contains("[alice] [Sold] bob bought your Diamond for $50.00. You received $50.00."));
        assertEquals(950.0, c.balance("bob"));
        assertEquals(1050.0, c.balance("alice"));
        assertTrue(c.said("bob inv").contains("minecraft:diamond x3"));
        assertTrue(data.getListings().isEmpty());

        c.run("give alice minecraft:stone 1", "alice /ah sell 10", "alice /ah", "alice click 0");
        assertTrue(c.said("alice click 11").contains("[alice] You cannot buy your own listing."));
        // A balance of 5 is below the price of 10, so the purchase is refused and no balance or
        // listing changes.
        EconomySavedData.get(c.main.server).setBalance(Console.id("bob"), 5);
        c.run("bob /ah", "bob click 0");
        assertTrue(c.said("bob click 11").contains("[bob] You do not have enough money."));
        assertEquals(5.0, c.balance("bob"));
        assertEquals(1050.0, c.balance("alice"));
        assertEquals(1, data.getListings().size());

        EconomySavedData.get(c.main.server).setBalance(Console.id("bob"), 1000);
        c.run("bob /ah", "bob click 0");
        // The listing is removed while the confirm menu is already open, so the purchase finds it
        // gone.
        data.clearListings();
        assertTrue(c.said("bob click 11").contains("[bob] That listing no longer exists."));

        int id = listNow("carol", "apple", 5);
        c.run("bob /ah", "bob click 0");
        // The same id is put back with creation time 0L, so by the time the purchase runs the
        // listing has expired. Bob is not charged and gets no apple.
        data.removeListing(id);
        data.addListing(new AuctionListing(id, Console.id("carol"), "carol",
            new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:apple")), 1), 5, 0L));
        assertTrue(c.said("bob click 11").contains("[bob] That listing has expired."));
        assertEquals(1000.0, c.balance("bob"));
        assertFalse(c.said("bob inv").contains("apple"));
    }

    @Test
    void yourListingsCancelGivesTheItemBack() {
        // Cancelling through "Your Listings" (slot 45, a 27-slot menu) returns all 3 diamonds
        // without any fee, so the balance stays at 1000.
        c.run("join alice", "give alice minecraft:diamond 3", "alice /ah sell 50", "alice /ah");
        assertTrue(c.said("alice click 45").contains("* alice opens \"Your Listings\""));
        assertTrue(c.said("alice menu").contains("(slots 0-26,"));
        assertTrue(slot("alice", 0).contains("Click to cancel this listing"));
        assertTrue(c.said("alice click 0").contains("* alice opens \"Confirm Cancel\""));
        assertTrue(c.said("alice click 11").contains("[alice] Listing cancelled."));
        assertTrue(c.said("alice inv").contains("minecraft:diamond x3"));
        assertTrue(data.getListings().isEmpty());
        assertEquals(1000.0, c.balance("alice"));
    }

    @Test
    void searchShowsTenCheapestUnexpiredMatches() {
        c.run("join bob");
        // Listing i is priced at i dollars: $1 is a diamond sword and $2 to $11 are diamonds.
        // Added to these are an expired diamond at 0.5 and a stone at 0.25, which is below the
        // minimum price because the helper skips the sell check.
        for (int i = 1; i <= 11; i++) listNow("alice", i == 1 ? "diamond_sword" : "diamond", i);
        list("alice", "diamond", 0.5, 0L);
        listNow("alice", "stone", 0.25);
        // The lower-case query "MOND" matches "Diamond" and "Diamond Sword", so the match ignores
        // case. The 11 active matches are sorted cheapest first and cut to 10, and the expired
        // diamond is left out of both the list and the count.
        String s = c.said("bob /ah search MOND");
        assertTrue(s.contains("#1 Diamond Sword — $1.00 (Seller: alice)"));
        assertTrue(s.contains("#10 Diamond — $10.00"));
        assertFalse(s.contains("#11"));
        assertFalse(s.contains("$0.50"));
        assertFalse(s.contains("Stone"));
        assertTrue(s.contains("Showing 10 of 11 results."));
        assertTrue(c.said("bob /ah search zzz").contains("[bob] No listings found for: zzz"));
    }

    @Test
    void helpListsCommandsAndAdminPartOnlyForOps() {
        c.run("op admin", "join admin", "join alice");
        String player = c.said("alice /ah help"), op = c.said("admin /ah help");
        // Non-ops see the player commands, while the admin and money lines are shown only to the
        // op.
        assertTrue(player.contains("[alice] /ah sell <price> - "));
        assertTrue(player.contains("[alice] /show - "));
        assertFalse(player.contains("/ah admin"));
        assertTrue(op.contains("[admin] /ah admin expire <hours> - "));
        assertTrue(op.contains("[admin] /money give <player> <amt> - "));
    }

    @Test
    void showTellsEveryoneTheHeldItemWithCountAboveOne() {
        c.run("join alice", "join bob", "give alice minecraft:diamond 5");
        String s = c.said("alice /show");
        assertTrue(s.contains("[bob] [Showcase] alice: Diamond x5"));
        assertTrue(s.contains("[alice] [Showcase] alice: Diamond x5"));
        assertTrue(c.said("alice inv").contains("minecraft:diamond x5"));
        c.run("give alice minecraft:stone 1", "alice hold 1");
        // List.contains needs an exact line, so this also proves a single stone gets no count
        // suffix.
        assertTrue(c.run("alice /show").contains("[bob] [Showcase] alice: Stone"));
        c.run("alice hold 2");
        // With the empty slot 2 held there is nothing to showcase.
        assertTrue(c.said("alice /show").contains("[alice] You must hold an item to showcase it."));
    }

    @Test
    void adminCommandsManageListingsPricesBlacklistIdsAndExpiry() {
        c.run("op admin", "join admin", "join bob", "give admin minecraft:stone 1", "give bob minecraft:diamond 1");
        // For a non-op the admin branch does not exist as a command at all.
        assertTrue(c.said("bob /ah admin clear").contains("Unknown or incomplete command"));
        assertTrue(c.said("admin /ah admin sell 10").contains("[admin] Server listed Stone for $10.00."));
        // An admin sell makes a server listing, which shows "Seller: Server", and the first
        // listing id is 1.
        assertTrue(data.getListings().get(0).serverListing);
        assertTrue(c.said("admin /ah admin identify").contains("Auction IDs are now visible."));
        c.run("bob /ah");
        assertTrue(slot("bob", 0).contains("| ID: 1 | Price: $10.00 | Seller: Server"));
        // A second identify switches the IDs off again.
        c.run("admin /ah admin identify", "bob /ah");
        assertFalse(slot("bob", 0).contains("ID: 1"));

        assertTrue(c.said("admin /ah admin min 20").contains("Min price set to $20.00."));
        assertTrue(c.said("bob /ah sell 15").contains("[bob] Minimum auction price is $20.00."));
        assertTrue(c.said("admin /ah admin max 30").contains("Max price set to $30.00."));
        assertTrue(c.said("bob /ah sell 31").contains("[bob] Maximum auction price is $30.00."));
        // 10 is below the current minimum of 20, so the request is refused and the maximum stays
        // 30.
        assertTrue(c.said("admin /ah admin max 10").contains("Max cannot be lower than min."));
        assertEquals(30.0, data.getMaxPrice());

        c.run("give admin minecraft:diamond 1");
        // Blacklist with no argument toggles the item in the admin's hand, here the diamond given
        // just before. Bob's $25 sale lies inside the 20 to 30 bounds once the diamond is allowed
        // again.
        assertTrue(c.said("admin /ah admin blacklist").contains("Blacklisted item: minecraft:diamond"));
        assertTrue(c.said("bob /ah sell 25").contains("cannot be sold"));
        assertTrue(c.said("admin /ah admin blacklist").contains("Un-blacklisted item: minecraft:diamond"));
        assertTrue(c.said("bob /ah sell 25").contains("[bob] Listed Diamond for $25.00."));

        assertTrue(c.said("admin /ah admin expire 2").contains("Listing expiration set to 2 hours."));
        assertEquals(2, data.getExpirationHours());

        // Id 1 is the server listing from above; removing it a second time reports that it is
        // missing.
        assertTrue(c.said("admin /ah admin remove 1").contains("Removed listing 1."));
        assertNull(data.getListing(1));
        assertTrue(c.said("admin /ah admin remove 1").contains("No listing with ID 1."));
        assertTrue(c.said("admin /ah admin clear").contains("Cleared all auction listings."));
        assertTrue(data.getListings().isEmpty());
    }

    @Test
    void expiredListingLeavesViewAndSearchButCanBeClaimed() {
        // Creation time 0L makes the listing expired at once: alice is told when she joins, and
        // the listing is hidden from bob's view and search.
        list("alice", "diamond", 50, 0L);
        assertTrue(c.said("join alice").contains("[alice] You have 1 expired auction listing to claim."));
        c.run("join bob", "bob /ah");
        assertEquals("", names("bob"));
        assertTrue(c.said("bob /ah search diamond").contains("No listings found"));
        // Slot 45 opens her own listings, where the expired item can be claimed back, with no
        // money involved.
        c.run("alice /ah", "alice click 45");
        assertTrue(slot("alice", 0).contains("| Expired | Click to claim this expired item"));
        assertTrue(c.said("alice click 0").contains("* alice opens \"Claim Expired Item\""));
        assertTrue(c.said("alice click 11").contains("[alice] Expired listing claimed."));
        assertTrue(c.said("alice inv").contains("minecraft:diamond x1"));
        assertTrue(data.getListings().isEmpty());
        assertEquals(1000.0, c.balance("alice"));
    }

    @Test
    void priceBoundsAreInclusiveAndCapCountsOnlyActiveListings() {
        // Both bounds are inclusive, so listings at exactly 2 and 100 succeed.
        data.setMinPrice(2);
        data.setMaxPrice(100);
        c.run("join alice", "give alice minecraft:stone 1");
        assertTrue(c.said("alice /ah sell 2").contains("[alice] Listed Stone for $2.00."));
        c.run("give alice minecraft:stone 1");
        assertTrue(c.said("alice /ah sell 100").contains("[alice] Listed Stone for $100.00."));
        // 2 stone listings plus 7 fresh apples make 9 active listings, and one expired apple does
        // not count. The next sale reaches 10/10, the one after is refused, and the refused stone
        // stays in the inventory. That leaves 11 stored listings.
        list("alice", "apple", 5, 0L);
        for (int i = 0; i < 7; i++) listNow("alice", "apple", 5);
        c.run("give alice minecraft:stone 1");
        assertTrue(c.said("alice /ah sell 5").contains("[alice] You now have 10/10 active listings."));
        c.run("give alice minecraft:stone 1");
        assertTrue(c.said("alice /ah sell 5").contains("[alice] You can only have 10 active listings at a time."));
        assertEquals(11, data.getListings().size());
        assertTrue(c.said("alice inv").contains("minecraft:stone x1"));
    }

    @Test
    void expiryFollowsTheAdminWindow() {
        // A listing two hours old is visible under the default window but expires once the admin
        // sets the window to 1 hour. It is then counted as one of alice's expired listings.
        list("alice", "diamond", 50, System.currentTimeMillis() - 2 * 3600_000L);
        c.run("op admin", "join admin", "join bob", "bob /ah");
        assertEquals("Diamond", names("bob"));
        c.run("admin /ah admin expire 1", "bob /ah");
        assertEquals("", names("bob"));
        assertTrue(c.said("bob /ah search diamond").contains("No listings found"));
        assertEquals(1, data.countPlayerExpiredListings(Console.id("alice")));
    }

    @Test
    void nextPageButtonOnlyWhenThereIsANextPage() {
        c.run("join bob");
        // Exactly 45 listings fill one page, so there is no next button, and clicking slot 50
        // leaves the page unchanged because no "Page 1" button appears.
        for (int i = 0; i < 45; i++) listNow("alice", "stone", 5);
        c.run("bob /ah");
        assertFalse(slot("bob", 50).contains("Page"));
        c.run("bob click 50");
        assertFalse(slot("bob", 48).contains("Page"));
        // A 46th listing adds page 2. Newest first, that page holds only the oldest stone, and
        // since it is the last page it has no next button.
        listNow("alice", "apple", 5);
        c.run("bob /ah");
        assertTrue(slot("bob", 50).contains("\"Page 2\""));
        c.run("bob click 50");
        assertEquals("Stone", names("bob"));
        assertFalse(slot("bob", 50).contains("Page"));
    }

    @Test
    void offlineSellerIsToldAtNextLoginEvenAfterRestart() throws Exception {
        // Alice is offline when bob buys, so no sale notice is printed then.
        c.run("join alice", "give alice minecraft:diamond 1", "alice /ah sell 50", "leave alice",
            "join bob", "bob /ah", "bob click 0");
        assertFalse(c.said("bob click 11").contains("[Sold]"));
        // The notice survives a full restart on the same folder, is shown at alice's next login
        // with her 1050 balance, and is not repeated on later logins.
        Console c2 = c.restart();
        String s = c2.said("join alice");
        assertTrue(s.contains("[alice] [Sold] bob bought your Diamond for $50.00. You received $50.00."));
        assertEquals(1050.0, c2.balance("alice"));
        assertFalse(c2.said("leave alice", "join alice").contains("[Sold]"));
    }

    @Test
    void serverListingCreditsNobody() {
        c.run("op admin", "join admin", "join bob", "give admin minecraft:stone 1", "admin /ah admin sell 40",
            "bob /ah", "bob click 0");
        String s = c.said("bob click 11");
        assertTrue(s.contains("[bob] Purchase successful! You paid $40.00."));
        assertFalse(s.contains("[Sold]"));
        assertEquals(960.0, c.balance("bob"));
        assertEquals(1000.0, c.balance("admin"));
        assertEquals(1960.0, EconomySavedData.get(c.main.server).getAllBalances().values().stream()
            .mapToDouble(Double::doubleValue).sum());
        assertTrue(c.said("bob inv").contains("minecraft:stone x1"));
    }
}
