/*
 * Holds one fixed auction entry: its id, seller, item stack, price, creation time and a flag
 * marking server listings. It converts the entry to and from an NBT compound under fixed keys.
 * Expiry compares the wall-clock time since creation with a window, and server listings never
 * expire.
 */
package com.privelio.auction;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class AuctionListing {
    /**
     * 7 days × 24 h × 3,600,000 ms = 604,800,000, which matches the 168-hour default in
     * AuctionSavedData.
     */
    public static final long EXPIRATION_TIME_MS = 604800000L;
    public final int auctionId;
    public final UUID sellerId;
    public final String sellerName;
    public final ItemStack item;
    public final double price;
    public final long createdTime;
    public final boolean serverListing;

    /**
     * Used for player listings; serverListing is passed on as false.
     */
    public AuctionListing(int auctionId, UUID sellerId, String sellerName, ItemStack item, double price, long createdTime) {
        this(auctionId, sellerId, sellerName, item, price, createdTime, false);
    }

    public AuctionListing(int auctionId, UUID sellerId, String sellerName, ItemStack item, double price, long createdTime, boolean serverListing) {
        this.auctionId = auctionId;
        this.sellerId = sellerId;
        this.sellerName = sellerName;
        this.item = item;
        this.price = price;
        this.createdTime = createdTime;
        this.serverListing = serverListing;
    }

    public boolean isExpired() {
        return isExpired(EXPIRATION_TIME_MS);
    }

    public boolean isExpired(long expirationMs) {
        if (serverListing) return false;
        // A listing counts as expired once the elapsed time reaches the window exactly. With a
        // one-hour window, a listing created 3,600,000 ms ago is already expired.
        return System.currentTimeMillis() - createdTime >= expirationMs;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("AuctionId", auctionId);
        tag.m_128362_("SellerId", sellerId);
        tag.m_128359_("SellerName", sellerName);
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128347_("Price", price);
        tag.m_128356_("CreatedTime", createdTime);
        tag.m_128379_("ServerListing", serverListing);
        return tag;
    }

    /**
     * Reads the same keys that save writes, passing them in the order of the seven-argument
     * constructor.
     */
    public static AuctionListing load(CompoundTag tag) {
        return new AuctionListing(
                tag.m_128451_("AuctionId"),
                tag.m_128342_("SellerId"),
                tag.m_128461_("SellerName"),
                ItemStack.m_41712_(tag.m_128469_("Item")),
                tag.m_128459_("Price"),
                tag.m_128454_("CreatedTime"),
                tag.m_128471_("ServerListing")
        );
    }
}
