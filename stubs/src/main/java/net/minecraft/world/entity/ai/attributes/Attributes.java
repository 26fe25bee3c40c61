// Stand-in for Minecraft's Attributes: only the members un_origin calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class Attributes {
    /** The vanilla attributes by id ("minecraft:generic.max_health"), for the registries. */
    public static final Map<String, Attribute> BY_ID = new LinkedHashMap<>();

    public static final Attribute f_22276_ = reg("max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = reg("follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = reg("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = reg("movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22281_ = reg("attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22282_ = reg("attack_knockback", 0.0, 0.0, 5.0);
    public static final Attribute f_22283_ = reg("attack_speed", 4.0, 0.0, 1024.0);
    public static final Attribute f_22284_ = reg("armor", 0.0, 0.0, 30.0);

    /**
     * Each attribute goes into the static BY_ID map, not into Minecraft's attribute registry.
     */
    private static Attribute reg(String name, double def, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute.name.generic." + name, def, min, max);
        BY_ID.put("minecraft:generic." + name, attribute);
        return attribute;
    }
}
