package com.fenveto.unorigin.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Client-side cache of Predator ability state per player: {@code transformed},
 *  {@code focusing} and {@code lockedId} ({@code >= 0} when a target is locked).
 *  Entries with no active state are dropped. Mirrors {@link ClientSettingsCache}. */
public class ClientPredatorCache {

    /**
     * Immutable snapshot: put() replaces the whole state and never updates single fields.
     */
    public static class State {
        public final int lockedId;
        public final boolean focusing;
        public final boolean transformed;
        State(int lockedId, boolean focusing, boolean transformed) {
            this.lockedId = lockedId; this.focusing = focusing; this.transformed = transformed;
        }
    }

    private static final Map<UUID, State> STATES = new HashMap<>();

    public static void put(UUID uuid, int lockedId, boolean focusing, boolean transformed) {
        if (uuid == null) return;
        // A player with nothing locked, not focusing and not transformed is removed rather than
        // stored. The getters' defaults of -1, false and false then describe an idle player.
        if (lockedId < 0 && !focusing && !transformed) STATES.remove(uuid);
        else STATES.put(uuid, new State(lockedId, focusing, transformed));
    }

    /** The locked entity id, or -1 for none / no state. */
    public static int lockedId(UUID uuid) {
        State s = STATES.get(uuid);
        return s == null ? -1 : s.lockedId;
    }

    public static boolean isFocusing(UUID uuid) {
        State s = STATES.get(uuid);
        return s != null && s.focusing;
    }

    public static boolean isTransformed(UUID uuid) {
        State s = STATES.get(uuid);
        return s != null && s.transformed;
    }

    public static void clearAll() { STATES.clear(); }
}
