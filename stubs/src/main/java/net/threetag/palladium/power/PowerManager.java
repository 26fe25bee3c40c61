// Stand-in for Palladium's PowerManager: only the members un_origin calls.
package net.threetag.palladium.power;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * The known powers (from data/<namespace>/palladium/powers/<name>.json) and each living entity's
 * PowerHandler. Handlers are kept by entity UUID, so the client and server copies of a player
 * in the one process see the same powers.
 */
public class PowerManager {
    private static final Map<ResourceLocation, Power> POWERS = new LinkedHashMap<>();
    private static final Map<UUID, PowerHandler> HANDLERS = new HashMap<>();

    public static Power load(ResourceLocation id, JsonObject json) {
        Power power = Power.fromJSON(id, json);
        POWERS.put(id, power);
        return power;
    }

    public static Power getPower(ResourceLocation id) {
        return POWERS.get(id);
    }

    public static Map<ResourceLocation, Power> getPowers() {
        return POWERS;
    }

    public static Optional<PowerHandler> getPowerHandler(LivingEntity entity) {
        return Optional.of(HANDLERS.computeIfAbsent(entity.m_20148_(), id -> new PowerHandler()));
    }
}
