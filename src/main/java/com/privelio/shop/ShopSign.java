package com.privelio.shop;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ShopSign
{
    // ── Types ────────────────────────────────────────────────────────────────

    public enum Type
    {
        /** Player shop: players pay to receive the listed item. */
        BUY("buy"),
        /** Player shop: players give the listed item, receive money. */
        SELL("sell"),
        /** Server (ops) shop: players pay to receive the listed item — requires no linked chest. */
        SERVER_BUY("server-buy"),
        /** Server (ops) shop: player gets paid for giving item to the server. */
        SERVER_SELL("server-sell");

        public final String keyword;

        Type(String keyword) { this.keyword = keyword; }

        /** Returns the Type whose keyword matches the given sign line-0 (with brackets), or null. */
        @Nullable
        public static Type fromLine(String raw)
        {
            String s = raw.strip();
            for (Type t : values())
            {
                if (("[" + t.keyword + "]").equalsIgnoreCase(s))
                    return t;
            }
            return null;
        }

        public boolean isServerShop()   { return this == SERVER_BUY || this == SERVER_SELL; }
        public boolean customerBuys()   { return this == BUY || this == SERVER_BUY; }
    }

    // ── Fields ───────────────────────────────────────────────────────────

    /** Null only for server shops (no individual owner). */
    @Nullable
    public UUID ownerUUID;
    public Type type;
    /** Text taken from the sign's second line. */
    public String description;
    /** How many items are traded in one transaction (1–64). */
    public int quantity;
    /** Price in currency units for one transaction. */
    public double price;
    /**
     * The exact item being traded, with count set to 1.
     * Set automatically when the sign is activated:
     *  - BUY  → take from the linked container.
     *  - SELL / SERVER_BUY / SERVER_SELL → held item at activation time.
     */
    public ItemStack tradeItem = ItemStack.f_41583_;
    /** Position of the linked container (used for player BUY and SELL shops). */
    @Nullable
    public BlockPos chestPos;

    public ShopSign(Type type, @Nullable UUID ownerUUID, String description, int quantity, double price)
    {
        this.type        = type;
        this.ownerUUID   = ownerUUID;
        this.description = description;
        this.quantity    = quantity;
        this.price       = price;
    }

    /** A shop is live once an item has been registered for it. */
    public boolean isActive()
    {
        return !tradeItem.m_41619_();
    }

    // ── NBT ──────────────────────────────────────────────────────────────

    public CompoundTag save()
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type",        type.keyword);
        if (ownerUUID != null) tag.m_128362_("owner", ownerUUID);
        tag.m_128359_("description", description);
        tag.m_128405_("quantity",    quantity);
        tag.m_128347_("price",       price);
        if (!tradeItem.m_41619_()) tag.m_128365_("item", tradeItem.m_41739_(new CompoundTag()));
        if (chestPos != null)    tag.m_128356_("chestPos", chestPos.m_121878_());
        return tag;
    }

    public static ShopSign load(CompoundTag tag)
    {
        Type type = Type.fromLine("[" + tag.m_128461_("type") + "]");
        if (type == null) type = Type.BUY;

        UUID owner = tag.m_128403_("owner") ? tag.m_128342_("owner") : null;
        String desc = tag.m_128461_("description");
        int qty     = tag.m_128451_("quantity");
        double price = tag.m_128459_("price");

        ShopSign s = new ShopSign(type, owner, desc, qty, price);
        if (tag.m_128441_("item"))
            s.tradeItem = ItemStack.m_41712_(tag.m_128469_("item"));
        if (tag.m_128441_("chestPos"))
            s.chestPos = BlockPos.m_122022_(tag.m_128454_("chestPos"));
        return s;
    }
}
