// Stand-in for Minecraft's DamageType: its registry name, message id and the damage type tags it belongs to.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class DamageType {
    final ResourceKey<DamageType> key;
    private final String msgId;
    final Set<TagKey<DamageType>> tags;

    @SafeVarargs
    public DamageType(String name, String msgId, TagKey<DamageType>... tags) {
        this.key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name));
        this.msgId = msgId;
        this.tags = Set.of(tags);
    }

    public String f_268677_() { return msgId; }
}
