// Stand-in for Palladium's AbilityUtil: only the members un_origin calls.
package net.threetag.palladium.power.ability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerManager;

public class AbilityUtil {
    /** Every ability instance of every power the entity holds. */
    public static Collection<AbilityInstance> getInstances(LivingEntity entity) {
        List<AbilityInstance> list = new ArrayList<>();
        PowerManager.getPowerHandler(entity).ifPresent(handler -> {
            for (IPowerHolder holder : handler.getPowerHolders().values()) {
                list.addAll(holder.getAbilities().values());
            }
        });
        return list;
    }
}
