// Stand-in for Minecraft's DamageSource: only the members un_origin calls.
package net.minecraft.world.damagesource;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type) { this(type, null, null); }

    public DamageType m_269415_() { return type; }

    /** The type's holder, registered under the type's key. */
    public Holder<DamageType> m_269150_() {
        // Each call makes a new holder.
        return new Holder<>() {
            @Override public DamageType m_203334_() { return type; }
            @Override public Optional<ResourceKey<DamageType>> m_203543_() { return Optional.of(type.key); }
        };
    }

    public Entity m_7639_() { return causingEntity; }
    public Entity m_7640_() { return directEntity; }
    public String m_19385_() { return type.f_268677_(); }
    public boolean m_269533_(TagKey<DamageType> tag) { return type.tags.contains(tag); }
    /**
     * Matches the very DamageType object, where Minecraft compares a registry key.
     */
    public boolean m_276093_(DamageType key) { return type == key; }
}
