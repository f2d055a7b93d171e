/*
 * Keeps the world's auction state as level saved data: the listings, queued notification messages
 * per player, blacklisted item ids as strings, the next-id counter, and admin settings for price
 * bounds, id visibility and expiry hours. get loads this state from the level's data storage under
 * one name, or creates a fresh instance. Each mutating method calls m_77762_ after it changes
 * state. m_7176_ writes every field into one compound, which the static load reads back, keeping
 * defaults for settings whose keys are absent. Expiry checks go through isExpired here, so they
 * use the configured hours rather than the listing's fixed seven days.
 */
package com.privelio.auction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class AuctionSavedData extends SavedData {
    private static final String DATA_NAME = "privelio_auctions";

    private final List<AuctionListing> listings = new ArrayList<>();
    private final Map<UUID, List<String>> pendingNotifications = new HashMap<>();
    private final Set<String> blacklistedItems = new HashSet<>();
    /**
     * Ids start at 1 and only count upward; load raises a stored value below 1 back to 1.
     */
    private int nextAuctionId = 1;
    private double minPrice = 1.0;
    private double maxPrice = 1_000_000.0;
    private boolean showIds = false;
    private int expirationHours = 168;

    public static AuctionSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                AuctionSavedData::load, AuctionSavedData::new, DATA_NAME);
    }

    public List<AuctionListing> getListings() { return listings; }

    public int getNextAuctionId() {
        // Returns the current value and then advances it, so successive calls hand out 1, 2, 3 and
        // so on. An id taken without adding a listing leaves a gap.
        int id = nextAuctionId++;
        m_77762_();
        return id;
    }

    public void addListing(AuctionListing listing) {
        listings.add(listing);
        m_77762_();
    }

    public boolean removeListing(int auctionId) {
        // Drops every listing carrying that id; m_77762_ is called only when something was
        // actually removed.
        boolean removed = listings.removeIf(l -> l.auctionId == auctionId);
        if (removed) m_77762_();
        return removed;
    }

    public void clearListings() {
        listings.clear();
        m_77762_();
    }

    /**
     * Linear scan of the listings; returns null when no listing has that id.
     */
    public AuctionListing getListing(int auctionId) {
        for (AuctionListing l : listings) {
            if (l.auctionId == auctionId) return l;
        }
        return null;
    }

    public int countPlayerActiveListings(UUID playerId) {
        int n = 0;
        // Active and expired counts split a seller's listings by the same configured window, so
        // the two always add up to that seller's total.
        for (AuctionListing l : listings) if (l.sellerId.equals(playerId) && !isExpired(l)) n++;
        return n;
    }

    public int countPlayerExpiredListings(UUID playerId) {
        int n = 0;
        for (AuctionListing l : listings) if (l.sellerId.equals(playerId) && isExpired(l)) n++;
        return n;
    }

    public void addPendingNotification(UUID playerId, String message) {
        pendingNotifications.computeIfAbsent(playerId, k -> new ArrayList<>()).add(message);
        m_77762_();
    }

    public List<String> getAndClearPendingNotifications(UUID playerId) {
        // The queue is removed rather than copied. When there is no queue, a new empty list is
        // returned, so callers can loop over the result without a null check.
        List<String> msgs = pendingNotifications.remove(playerId);
        if (msgs != null && !msgs.isEmpty()) { m_77762_(); return msgs; }
        return new ArrayList<>();
    }

    public double getMinPrice() { return minPrice; }
    public double getMaxPrice() { return maxPrice; }
    public boolean areIdsVisible() { return showIds; }
    public int getExpirationHours() { return expirationHours; }
    /**
     * The cast to long comes before the multiply: 168 h × 3,600,000 = 604,800,000 ms, and in int
     * arithmetic anything from 597 hours up would overflow.
     */
    public long getExpirationMs() { return (long) expirationHours * 3600000L; }

    public void setMinPrice(double v) { minPrice = v; m_77762_(); }
    public void setMaxPrice(double v) { maxPrice = v; m_77762_(); }
    /**
     * Values below 1 are raised to 1, so the window is never shorter than one hour.
     */
    public void setExpirationHours(int h) { expirationHours = Math.max(1, h); m_77762_(); }

    public boolean isExpired(AuctionListing l) {
        return l.isExpired(getExpirationMs());
    }

    public boolean toggleIdsVisible() { showIds = !showIds; m_77762_(); return showIds; }

    public boolean isItemBlacklisted(ResourceLocation id) { return blacklistedItems.contains(id.toString()); }

    public boolean toggleBlacklistItem(ResourceLocation id) {
        // Keys are the id's string form, the same form isItemBlacklisted looks up. The method
        // returns true when the item is now blacklisted and false when it was removed.
        String key = id.toString();
        if (blacklistedItems.contains(key)) { blacklistedItems.remove(key); m_77762_(); return false; }
        blacklistedItems.add(key); m_77762_(); return true;
    }

    public static AuctionSavedData load(CompoundTag tag) {
        AuctionSavedData data = new AuctionSavedData();
        data.nextAuctionId = Math.max(1, tag.m_128451_("NextAuctionId"));
        // Each setting is overwritten only when its key is present, so a save without it keeps the
        // field's default.
        if (tag.m_128441_("MinPrice")) data.minPrice = tag.m_128459_("MinPrice");
        if (tag.m_128441_("MaxPrice")) data.maxPrice = tag.m_128459_("MaxPrice");
        if (tag.m_128441_("ShowIds")) data.showIds = tag.m_128471_("ShowIds");
        if (tag.m_128441_("ExpirationHours")) data.expirationHours = tag.m_128451_("ExpirationHours");

        // 10 = compound tag type, 8 = string tag type
        ListTag listingsTag = tag.m_128437_("Listings", 10);
        for (int i = 0; i < listingsTag.size(); i++) data.listings.add(AuctionListing.load(listingsTag.m_128728_(i)));

        ListTag notifTag = tag.m_128437_("PendingNotifications", 10);
        for (int i = 0; i < notifTag.size(); i++) {
            CompoundTag entry = notifTag.m_128728_(i);
            UUID id = entry.m_128342_("PlayerId");
            ListTag msgs = entry.m_128437_("Messages", 8);
            List<String> list = new ArrayList<>();
            for (int j = 0; j < msgs.size(); j++) list.add(msgs.m_128778_(j));
            data.pendingNotifications.put(id, list);
        }

        // Blacklist entries are read back as the same id strings that m_7176_ wrote.
        ListTag blackTag = tag.m_128437_("BlacklistedItems", 8);
        for (int i = 0; i < blackTag.size(); i++) data.blacklistedItems.add(blackTag.m_128778_(i));
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("NextAuctionId", nextAuctionId);
        tag.m_128347_("MinPrice", minPrice);
        tag.m_128347_("MaxPrice", maxPrice);
        tag.m_128379_("ShowIds", showIds);
        tag.m_128405_("ExpirationHours", expirationHours);

        ListTag listingsTag = new ListTag();
        for (AuctionListing l : listings) listingsTag.add(l.save());
        tag.m_128365_("Listings", listingsTag);

        ListTag notifTag = new ListTag();
        for (Map.Entry<UUID, List<String>> e : pendingNotifications.entrySet()) {
            // Empty or null queues are skipped, so they are not written and do not come back as
            // entries after a load.
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("PlayerId", e.getKey());
            ListTag msgs = new ListTag();
            for (String m : e.getValue()) msgs.add(StringTag.m_129297_(m));
            entry.m_128365_("Messages", msgs);
            notifTag.add(entry);
        }
        tag.m_128365_("PendingNotifications", notifTag);

        ListTag blackTag = new ListTag();
        for (String s : blacklistedItems) blackTag.add(StringTag.m_129297_(s));
        tag.m_128365_("BlacklistedItems", blackTag);
        return tag;
    }
}
