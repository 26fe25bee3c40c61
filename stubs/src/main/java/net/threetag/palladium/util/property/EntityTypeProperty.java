// Stand-in for Palladium's EntityTypeProperty: only the members un_origin calls.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;
import net.minecraft.world.entity.EntityType;

public class EntityTypeProperty extends PalladiumProperty<EntityType<?>> {
    public EntityTypeProperty(String key) {
        super(key);
    }

    @Override
    public EntityType<?> fromJSON(JsonElement json) {
        return EntityType.m_20632_(json.getAsString()).orElseThrow();
    }
}
