// Stand-in for Minecraft's DamageType: its message id and the damage type tags it belongs to.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.TagKey;

public final class DamageType {
    private final String msgId;
    final Set<TagKey<DamageType>> tags;

    @SafeVarargs
    public DamageType(String msgId, TagKey<DamageType>... tags) {
        this.msgId = msgId;
        this.tags = Set.of(tags);
    }

    public String f_268677_() { return msgId; }
}
