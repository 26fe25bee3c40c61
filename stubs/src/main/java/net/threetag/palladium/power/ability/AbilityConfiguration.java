// Stand-in for Palladium's AbilityConfiguration: one ability entry of a power (key, type, property values).
package net.threetag.palladium.power.ability;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import net.threetag.palladium.condition.CooldownType;
import net.threetag.palladium.util.property.PalladiumProperty;

public class AbilityConfiguration {
    private final String id;
    private final Ability ability;
    private final Map<PalladiumProperty<?>, Object> values;
    private CooldownType cooldownType = CooldownType.STATIC;

    public AbilityConfiguration(String id, Ability ability) {
        this.id = id;
        this.ability = ability;
        this.values = new LinkedHashMap<>(ability.getProperties());
    }

    /** Reads the configurable properties named in the ability's JSON object, and "cooldown_type". */
    public static AbilityConfiguration fromJSON(String id, Ability ability, JsonObject json) {
        AbilityConfiguration config = new AbilityConfiguration(id, ability);
        for (PalladiumProperty<?> property : ability.getProperties().keySet()) {
            if (property.isConfigurable() && json.has(property.getKey())) {
                config.values.put(property, property.fromJSON(json.get(property.getKey())));
            }
        }
        if (json.has("cooldown_type")) {
            config.cooldownType = CooldownType.valueOf(json.get("cooldown_type").getAsString().toUpperCase(java.util.Locale.ROOT));
        }
        return config;
    }

    public String getId() {
        return id;
    }

    public Ability getAbility() {
        return ability;
    }

    public CooldownType getCooldownType() {
        return cooldownType;
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(PalladiumProperty<T> property) {
        return (T) values.get(property);
    }
}
