/*
 * Keeps the map of shop signs keyed by block position and persists it as SavedData fetched or
 * created under DATA_NAME. Every lookup and change passes the position through m_7949_ before
 * using it as a key. addSign always marks the data dirty; removeSign and markDirty do so only when
 * the position holds a shop. Saving writes each sign's own tag plus its packed position into a
 * Shops list, and loading reverses that.
 */
package com.privelio.shop;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ShopSavedData extends SavedData
{
    private static final String DATA_NAME = "privelio_shops";

    /**
     * One shop per position, so a second addSign at the same position replaces the first.
     */
    private final Map<BlockPos, ShopSign> shops = new HashMap<>();

    // ── Static accessor ──────────────────────────────────────────────────

    public static ShopSavedData get(ServerLevel level)
    {
        // load rebuilds the map from a stored tag, while new supplies an empty map when nothing is
        // stored under DATA_NAME yet.
        return level.m_8895_().m_164861_(ShopSavedData::load, ShopSavedData::new, DATA_NAME);
    }

    public static ShopSavedData get(MinecraftServer server)
    {
        return get(server.m_129783_());
    }

    // ── Accessors ────────────────────────────────────────────────────────

    public void addSign(BlockPos pos, ShopSign sign)
    {
        shops.put(pos.m_7949_(), sign);
        m_77762_();
    }

    public void removeSign(BlockPos pos)
    {
        if (shops.remove(pos.m_7949_()) != null)
            m_77762_();
    }

    public ShopSign getSign(BlockPos pos)
    {
        return shops.get(pos.m_7949_());
    }

    public boolean hasSign(BlockPos pos)
    {
        return shops.containsKey(pos.m_7949_());
    }

    public Collection<Map.Entry<BlockPos, ShopSign>> getAllSigns()
    {
        // Returns the map's live entry set, not a copy, so callers see later changes.
        return shops.entrySet();
    }

    /** Marks the data dirty so it gets saved — call this after modifying a ShopSign's state. */
    public void markDirty(BlockPos pos)
    {
        // Positions without a shop are ignored, so nothing is marked dirty for them.
        if (shops.containsKey(pos.m_7949_()))
            m_77762_();
    }

    // ── NBT persistence ──────────────────────────────────────────────────

    @Override
    public CompoundTag m_7176_(CompoundTag tag)
    {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, ShopSign> entry : shops.entrySet())
        {
            CompoundTag entry_tag = entry.getValue().save();
            // The position is stored as a packed long beside the sign's own fields; ShopSign.save
            // writes no key named "pos", so nothing is overwritten.
            entry_tag.m_128356_("pos", entry.getKey().m_121878_());
            list.add(entry_tag);
        }
        tag.m_128365_("Shops", list);
        return tag;
    }

    public static ShopSavedData load(CompoundTag tag)
    {
        ShopSavedData data = new ShopSavedData();
        ListTag list = tag.m_128437_("Shops", 10);

        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag entry_tag = list.m_128728_(i);
            BlockPos pos = BlockPos.m_122022_(entry_tag.m_128454_("pos"));
            ShopSign sign = ShopSign.load(entry_tag);
            // A later entry with the same packed position overwrites an earlier one.
            data.shops.put(pos, sign);
        }
        return data;
    }
}
