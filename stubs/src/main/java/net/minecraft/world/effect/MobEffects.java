// Stand-in for Minecraft's MobEffects: only the members un_origin calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Effects are plain objects listed in a map by id rather than registered in Minecraft's registry.
 */
public class MobEffects {
    /** The vanilla effects by id ("minecraft:slowness"), for the registries and the effect command. */
    public static final Map<String, MobEffect> BY_ID = new LinkedHashMap<>();

    /**
     * Each effect gets only a category and color, none of the attribute modifiers Minecraft
     * attaches (speed, for one, changes movement speed there).
     */
    public static final MobEffect f_19596_ = reg("speed", MobEffectCategory.BENEFICIAL, 0x7CAFC6);
    public static final MobEffect f_19597_ = reg("slowness", MobEffectCategory.HARMFUL, 0x5A6C81);
    public static final MobEffect f_19598_ = reg("haste", MobEffectCategory.BENEFICIAL, 0xD9C043);
    public static final MobEffect f_19599_ = reg("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217);
    public static final MobEffect f_19600_ = reg("strength", MobEffectCategory.BENEFICIAL, 0x932423);
    public static final MobEffect f_19603_ = reg("jump_boost", MobEffectCategory.BENEFICIAL, 0x22FF4C);
    public static final MobEffect f_19604_ = reg("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final MobEffect f_19605_ = reg("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect f_19606_ = reg("resistance", MobEffectCategory.BENEFICIAL, 0x99453A);
    public static final MobEffect f_19609_ = reg("invisibility", MobEffectCategory.BENEFICIAL, 0x7F8392);
    public static final MobEffect f_19610_ = reg("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_19613_ = reg("weakness", MobEffectCategory.HARMFUL, 0x484D48);
    public static final MobEffect f_19614_ = reg("poison", MobEffectCategory.HARMFUL, 0x4E9331);
    public static final MobEffect f_19615_ = reg("wither", MobEffectCategory.HARMFUL, 0x352A27);
    public static final MobEffect f_19617_ = reg("absorption", MobEffectCategory.BENEFICIAL, 0x2552A5);
    public static final MobEffect f_19619_ = reg("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final MobEffect f_19620_ = reg("levitation", MobEffectCategory.HARMFUL, 0xCEFFFF);
    public static final MobEffect f_19591_ = reg("slow_falling", MobEffectCategory.BENEFICIAL, 0xFFEFD1);
    public static final MobEffect f_216964_ = reg("darkness", MobEffectCategory.HARMFUL, 0x292721);

    private static MobEffect reg(String name, MobEffectCategory category, int color) {
        MobEffect effect = new MobEffect(category, color);
        BY_ID.put("minecraft:" + name, effect);
        return effect;
    }
}
