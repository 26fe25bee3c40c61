// Stand-in for Palladium's PowerHolder: one held power with an ability instance per configured ability.
package net.threetag.palladium.power;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.ability.AbilityConfiguration;
import net.threetag.palladium.power.ability.AbilityInstance;

public class PowerHolder implements IPowerHolder {
    private final Power power;
    private final Map<String, AbilityInstance> abilities = new LinkedHashMap<>();

    public PowerHolder(Power power) {
        this.power = power;
        for (Map.Entry<String, AbilityConfiguration> e : power.getAbilities().entrySet()) {
            abilities.put(e.getKey(), new AbilityInstance(e.getValue()));
        }
    }

    @Override
    public Power getPower() {
        return power;
    }

    @Override
    public Map<String, AbilityInstance> getAbilities() {
        return abilities;
    }

    @Override
    public void tick(LivingEntity entity) {
        for (AbilityInstance instance : abilities.values()) {
            instance.tick(entity, this);
        }
    }
}
