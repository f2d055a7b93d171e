/*
 * Keeps at most one pending pay request per target UUID in a static map, each stamped with the
 * time it was sent. Expiry is applied only in hasPending, so callers check it before using the
 * getters. The getters return null or 0.0 when no entry exists, and clear removes a request once
 * it has been answered.
 */
package com.privelio.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** In-memory store for pending pay requests (not persisted across restarts). */
public class RequestManager {

    private record PayRequest(UUID requesterUUID, String requesterName, double amount, long timestamp) {}

    private static final Map<UUID, PayRequest> pending = new HashMap<>();
    private static final long TIMEOUT_MS = 60_000L; // 60 seconds

    public static void sendRequest(UUID targetUUID, UUID requesterUUID, String requesterName, double amount) {
        // Replaces any request already pending for this target, whoever sent it.
        pending.put(targetUUID, new PayRequest(requesterUUID, requesterName, amount, System.currentTimeMillis()));
    }

    public static boolean hasPending(UUID targetUUID) {
        PayRequest r = pending.get(targetUUID);
        if (r == null) return false;
        // The comparison is strict. A request sent at 1,000 ms is still pending when checked at
        // 61,000 ms, but is removed at 61,001 ms.
        if (System.currentTimeMillis() - r.timestamp() > TIMEOUT_MS) {
            pending.remove(targetUUID);
            return false;
        }
        return true;
    }

    public static UUID getRequesterUUID(UUID targetUUID) {
        PayRequest r = pending.get(targetUUID);
        return r != null ? r.requesterUUID() : null;
    }

    public static String getRequesterName(UUID targetUUID) {
        PayRequest r = pending.get(targetUUID);
        return r != null ? r.requesterName() : null;
    }

    public static double getAmount(UUID targetUUID) {
        PayRequest r = pending.get(targetUUID);
        return r != null ? r.amount() : 0.0;
    }

    public static void clear(UUID targetUUID) {
        pending.remove(targetUUID);
    }

    public static void clearRequestsFrom(UUID requesterUUID) {
        // Removes every pending request made by this requester, across all targets.
        pending.entrySet().removeIf(e -> e.getValue().requesterUUID().equals(requesterUUID));
    }
}
