// Stand-in for Palladium's IPowerHolder: only the members un_origin calls.
package net.threetag.palladium.power;

import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.ability.AbilityInstance;

public interface IPowerHolder {
    Power getPower();

    /** The power's ability instances by their key in the power's JSON. */
    Map<String, AbilityInstance> getAbilities();

    void tick(LivingEntity entity);
}
