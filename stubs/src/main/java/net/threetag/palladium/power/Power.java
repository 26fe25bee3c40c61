// Stand-in for Palladium's Power: only the members un_origin calls.
package net.threetag.palladium.power;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.threetag.palladium.power.ability.Ability;
import net.threetag.palladium.power.ability.AbilityConfiguration;

/** A power as shipped in data/<namespace>/palladium/powers/<name>.json: its abilities by key. */
public class Power {
    private final ResourceLocation id;
    private final Map<String, AbilityConfiguration> abilities = new LinkedHashMap<>();
    private boolean hidden;

    public Power(ResourceLocation id) {
        this.id = id;
    }

    /** Reads "hidden" and the "abilities" object; each ability's "type" is looked up in Ability.REGISTRY. */
    public static Power fromJSON(ResourceLocation id, JsonObject json) {
        // This stub reads only "hidden" and "abilities", each ability looked up by its "type" id;
        // Palladium's own loader also reads a power's display data, such as its name and icon,
        // which this stub ignores.
        Power power = new Power(id);
        power.hidden = json.has("hidden") && json.get("hidden").getAsBoolean();
        if (json.has("abilities")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("abilities").entrySet()) {
                JsonObject a = e.getValue().getAsJsonObject();
                String[] type = a.get("type").getAsString().split(":", 2);
                Ability ability = Ability.REGISTRY.get(new ResourceLocation(type[0], type[1]));
                if (ability == null) throw new IllegalArgumentException("Unknown ability type " + a.get("type") + " in power " + id);
                power.abilities.put(e.getKey(), AbilityConfiguration.fromJSON(e.getKey(), ability, a));
            }
        }
        return power;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public Map<String, AbilityConfiguration> getAbilities() {
        return abilities;
    }
}
