// Stand-in for Palladium's PowerHandler: only the members un_origin calls.
package net.threetag.palladium.power;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** A living entity's held powers, by power id. */
public class PowerHandler {
    private final Map<ResourceLocation, IPowerHolder> holders = new LinkedHashMap<>();

    public Map<ResourceLocation, IPowerHolder> getPowerHolders() {
        return holders;
    }

    /** Gives the power (a fresh holder) unless it is already held. */
    public IPowerHolder addPower(Power power) {
        return holders.computeIfAbsent(power.getId(), id -> new PowerHolder(power));
    }

    public void removePower(ResourceLocation id) {
        holders.remove(id);
    }

    public void tick(LivingEntity entity) {
        for (IPowerHolder holder : new ArrayList<>(holders.values())) {
            holder.tick(entity);
        }
    }
}
