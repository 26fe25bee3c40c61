// Stand-in for Minecraft's ParticleTypes: only the members un_origin calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Vanilla particle types as plain instances, registered by id in BuiltInRegistries.PARTICLE_TYPE. */
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = simple("flame");
    public static final SimpleParticleType f_123745_ = simple("soul_fire_flame");
    public static final SimpleParticleType f_123747_ = simple("flash");
    public static final SimpleParticleType f_123748_ = simple("happy_villager");
    public static final SimpleParticleType f_123749_ = simple("composter");
    public static final SimpleParticleType f_123750_ = simple("heart");
    public static final SimpleParticleType f_123755_ = simple("large_smoke");
    public static final SimpleParticleType f_123756_ = simple("lava");
    public static final SimpleParticleType f_123759_ = simple("poof");
    public static final SimpleParticleType f_123762_ = simple("smoke");
    public static final SimpleParticleType f_123765_ = simple("squid_ink");
    public static final SimpleParticleType f_123766_ = simple("sweep_attack");
    public static final SimpleParticleType f_123767_ = simple("totem_of_undying");
    public static final SimpleParticleType f_123769_ = simple("splash");
    public static final SimpleParticleType f_123771_ = simple("bubble_pop");
    public static final SimpleParticleType f_123777_ = simple("campfire_signal_smoke");
    public static final SimpleParticleType f_123783_ = simple("crimson_spore");
    public static final SimpleParticleType f_123795_ = simple("bubble");
    public static final SimpleParticleType f_123796_ = simple("cloud");
    public static final SimpleParticleType f_123797_ = simple("crit");
    public static final SimpleParticleType f_123804_ = simple("falling_water");
    public static final SimpleParticleType f_123808_ = simple("enchanted_hit");
    public static final SimpleParticleType f_123809_ = simple("enchant");
    public static final SimpleParticleType f_123810_ = simple("end_rod");
    public static final SimpleParticleType f_123812_ = simple("explosion_emitter");
    public static final SimpleParticleType f_123813_ = simple("explosion");
    public static final SimpleParticleType f_123815_ = simple("firework");
    public static final SimpleParticleType f_175821_ = simple("snowflake");
    public static final SimpleParticleType f_175830_ = simple("electric_spark");
    public static final SimpleParticleType f_175833_ = simple("wax_on");
    public static final SimpleParticleType f_175834_ = simple("wax_off");
    public static final SimpleParticleType f_235898_ = simple("sculk_soul");
    public static final SimpleParticleType f_235902_ = simple("sonic_boom");
    public static final ParticleType<BlockParticleOption> f_123794_ = reg("block", new ParticleType<>(false));
    public static final ParticleType<DustParticleOptions> f_123805_ = reg("dust", new ParticleType<>(false));

    /**
     * Every type here gets overrideLimiter false; in Minecraft some, such as explosion and
     * explosion_emitter, are registered with true.
     */
    private static SimpleParticleType simple(String id) { return reg(id, new SimpleParticleType(false)); }

    private static <T extends ParticleType<?>> T reg(String id, T type) {
        return BuiltInRegistries.f_257034_.register(new ResourceLocation(id), type);
    }
}
