/*
 * Keeps the persistent economy state in four collections: balances, latest known names, UUIDs
 * marked initialized, and messages queued for offline players. Callers obtain an instance through
 * get, which passes load and the no-argument constructor as its two factories. Each method that
 * changes a collection then calls m_77762_; getAndClearPendingPayNotifications does so only when
 * it actually removed something. m_7176_ writes one list per collection, and load reads them back
 * under the same keys and entry fields.
 */
package com.privelio.economy;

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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Economy data stored in a level's data storage; when obtained via the
 * server, the overworld's storage is used.
 */
public class EconomySavedData extends SavedData {

    private static final String DATA_NAME = "privelio_balances";

    /**
     * Absent UUIDs read as 0.0 through getBalance, so a missing entry and a zero balance look the
     * same; initializedPlayers is what tells them apart.
     */
    private final Map<UUID, Double> balances = new HashMap<>();
    /** Maps UUID -> display name of known players. */
    private final Map<UUID, String> knownPlayers = new HashMap<>();
    /** Tracks which UUIDs have been marked as initialized. */
    private final Set<UUID> initializedPlayers = new HashSet<>();
    /** Messages queued for offline players regarding a /request transaction. */
    private final Map<UUID, List<String>> pendingPayNotifications = new HashMap<>();

    // -------------------------------------------------------------------------
    // Factory helpers
    // -------------------------------------------------------------------------

    public static EconomySavedData get(ServerLevel level) {
        // Both factories are handed over together with DATA_NAME: load for stored data and the
        // constructor for a fresh instance.
        return level.m_8895_()
                .m_164861_(EconomySavedData::load, EconomySavedData::new, DATA_NAME);
    }

    public static EconomySavedData get(MinecraftServer server) {
        return get(server.m_129783_());
    }

    // -------------------------------------------------------------------------
    // Balance API
    // -------------------------------------------------------------------------

    public double getBalance(UUID uuid) {
        // A missing UUID yields 0.0 without adding an entry to the map.
        return balances.getOrDefault(uuid, 0.0);
    }

    public void changeBalance(UUID uuid, double delta) {
        // The result is clamped at zero. With a balance of 30.0 and a delta of -50.0, 0.0 is
        // stored, so a debit larger than the balance takes only what is there.
        double newBalance = Math.max(0.0, getBalance(uuid) + delta);
        balances.put(uuid, newBalance);
        this.m_77762_();
    }

    public void setBalance(UUID uuid, double amount) {
        // Negative input stores 0.0; for example, setBalance(id, -5.0) leaves the balance at 0.0.
        balances.put(uuid, Math.max(0.0, amount));
        this.m_77762_();
    }

    public Map<UUID, Double> getAllBalances() {
        // Returns the map field itself rather than a copy.
        return balances;
    }

    // -------------------------------------------------------------------------
    // Known players API
    // -------------------------------------------------------------------------

    public boolean hasInitialized(UUID uuid) {
        // Only markInitialized adds to this set, and the set is kept separately from balances.
        return initializedPlayers.contains(uuid);
    }

    public void markInitialized(UUID uuid) {
        initializedPlayers.add(uuid);
        this.m_77762_();
    }

    public void rememberPlayer(UUID uuid, String name) {
        // Overwrites any earlier name for the UUID, so only the latest name is kept.
        knownPlayers.put(uuid, name);
        this.m_77762_();
    }

    public Map<UUID, String> getKnownPlayers() {
        return knownPlayers;
    }

    /** Queue a pay notification message for a player. */
    public void addPendingPayNotification(UUID uuid, String message) {
        // Messages accumulate per UUID in the order added, and duplicates are kept.
        pendingPayNotifications.computeIfAbsent(uuid, k -> new ArrayList<>()).add(message);
        this.m_77762_();
    }

    /** Get all pending notifications for a player and clear them. */
    public List<String> getAndClearPendingPayNotifications(UUID uuid) {
        // remove reads and empties the queue in one step, so each message is handed out once. An
        // empty new list is returned when nothing was queued, never null.
        List<String> msgs = pendingPayNotifications.remove(uuid);
        if (msgs != null) this.m_77762_();
        return msgs != null ? msgs : new ArrayList<>();
    }

    // -------------------------------------------------------------------------
    // NBT (de)serialization
    // -------------------------------------------------------------------------

    public static EconomySavedData load(CompoundTag tag) {
        // Each section below reads the list under the same key that m_7176_ writes, so the key and
        // field strings in both methods must stay in step.
        EconomySavedData data = new EconomySavedData();

        // --- Balances ---
        ListTag balanceList = tag.m_128437_("Balances", 10);
        for (int i = 0; i < balanceList.size(); i++) {
            CompoundTag entry = balanceList.m_128728_(i);
            UUID id = entry.m_128342_("PlayerId");
            double bal = entry.m_128459_("Balance");
            // Stored balances are taken as they are, without the zero clamp that changeBalance and
            // setBalance apply.
            data.balances.put(id, bal);
        }

        // --- Known players (UUID -> name) ---
        ListTag knownList = tag.m_128437_("KnownPlayers", 10);
        for (int i = 0; i < knownList.size(); i++) {
            CompoundTag entry = knownList.m_128728_(i);
            data.knownPlayers.put(entry.m_128342_("PlayerId"), entry.m_128461_("PlayerName"));
        }

        // --- Initialized players ---
        ListTag initList = tag.m_128437_("InitializedPlayers", 10);
        for (int i = 0; i < initList.size(); i++) {
            data.initializedPlayers.add(initList.m_128728_(i).m_128342_("PlayerId"));
        }

        // --- Pending pay notifications ---
        ListTag pendingList = tag.m_128437_("PendingPayNotifications", 10);
        for (int i = 0; i < pendingList.size(); i++) {
            CompoundTag entry = pendingList.m_128728_(i);
            UUID id = entry.m_128342_("PlayerId");
            // Each entry carries its own list of strings, read back in the order it was written.
            ListTag msgs = entry.m_128437_("Messages", 8);
            List<String> list = new ArrayList<>();
            for (int j = 0; j < msgs.size(); j++) list.add(msgs.m_128778_(j));
            data.pendingPayNotifications.put(id, list);
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // --- Balances ---
        ListTag balanceList = new ListTag();
        // Each balance becomes a compound entry holding PlayerId and Balance, the same pair load
        // reads back.
        for (Map.Entry<UUID, Double> e : balances.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("PlayerId", e.getKey());
            entry.m_128347_("Balance", e.getValue());
            balanceList.add(entry);
        }
        tag.m_128365_("Balances", balanceList);

        // --- Known players ---
        ListTag knownList = new ListTag();
        for (Map.Entry<UUID, String> e : knownPlayers.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("PlayerId", e.getKey());
            entry.m_128359_("PlayerName", e.getValue());
            knownList.add(entry);
        }
        tag.m_128365_("KnownPlayers", knownList);

        // --- Initialized players ---
        ListTag initList = new ListTag();
        // Initialized players are written as compound entries holding only PlayerId, which matches
        // how load reads them.
        for (UUID id : initializedPlayers) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("PlayerId", id);
            initList.add(entry);
        }
        tag.m_128365_("InitializedPlayers", initList);

        // --- Pending pay notifications ---
        ListTag pendingList = new ListTag();
        for (Map.Entry<UUID, List<String>> e : pendingPayNotifications.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("PlayerId", e.getKey());
            ListTag msgs = new ListTag();
            for (String m : e.getValue()) msgs.add(StringTag.m_129297_(m));
            entry.m_128365_("Messages", msgs);
            pendingList.add(entry);
        }
        tag.m_128365_("PendingPayNotifications", pendingList);

        // Returns the same tag that was passed in, now holding all four lists.
        return tag;
    }
}
