// Stand-in for Palladium's DataContext: only the members un_origin calls.
package net.threetag.palladium.util.context;

import net.minecraft.world.entity.Entity;

public class DataContext {
    private final Entity entity;

    public DataContext(Entity entity) {
        this.entity = entity;
    }

    public static DataContext forEntity(Entity entity) {
        return new DataContext(entity);
    }

    public Entity getEntity() {
        return entity;
    }
}
