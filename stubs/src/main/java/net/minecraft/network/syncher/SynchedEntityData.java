// Stand-in for Minecraft's SynchedEntityData: only the members un_origin calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

// An entity's data values keyed by accessor id.
public class SynchedEntityData {
    // Last id handed out per class; a subclass continues after its nearest ancestor.
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    public static <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        synchronized (LAST_ID) {
            int last = -1;
            for (Class<?> c = owner; c != null && last < 0; c = c.getSuperclass()) last = LAST_ID.getOrDefault(c, -1);
            // There is no id limit in this stub; Minecraft rejects ids above 254.
            LAST_ID.put(owner, last + 1);
            return new EntityDataAccessor<>(last + 1, serializer);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_());
        values.put(key.m_135015_(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data id " + key.m_135015_() + " in " + entity);
        return (T) values.get(key.m_135015_());
    }

    /**
     * This stub only stores the value; Minecraft's set also marks a changed value dirty and tells
     * the entity.
     */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data id " + key.m_135015_() + " in " + entity);
        values.put(key.m_135015_(), value);
    }
}
