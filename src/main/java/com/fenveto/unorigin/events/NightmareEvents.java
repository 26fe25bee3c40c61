/*
 * Runs the Nightmare power's three tag-driven effects for each player who also carries the
 * un_origin.active.nightmare tag, handled once per tick at the END phase on the server only.
 * onPlayerTick checks each tag in turn and sends every affected entity through applyFear with a
 * tier: 0 for the field, 1 for the hallucination, 2 for panic. applyFear scales effect durations
 * by resistMult, which compares power_level scoreboard scores. sf turns the owner's power_level
 * into a 0–1 strength that lerp maps onto radii, knockback and durations.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.settings.AuraColor;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Nightmare. Three states, driven by player tags:
 *  - nightmare_field      : fear aura of 8-10 blocks around the owner.
 *  - nightmare_hallucinate: one-shot; strikes the entity the owner is looking at.
 *  - nightmare_panic      : one-shot; knockback and fear around the owner.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NightmareEvents {

    /**
     * Tag names checked on the player each tick; the hallucinate and panic tags are cleared after
     * one pass, while the field tag is left in place.
     */
    private static final String TAG_FIELD = "un_origin.nightmare_field";
    private static final String TAG_HALL  = "un_origin.nightmare_hallucinate";
    private static final String TAG_PANIC = "un_origin.nightmare_panic";

    /**
     * Base colour passed with the owner to AuraColor.dust for both the aura particles and the
     * per-target particles.
     */
    private static final Vector3f NIGHT_BLACK = new Vector3f(0.05f, 0.05f, 0.05f);

    /**
     * Picked by whisper with an index bounded by WHISPERS.length, so entries can be added or
     * removed without other changes.
     */
    private static final String[] WHISPERS = {
        "It's behind you.", "Don't look up.", "You can't wake up.",
        "It knows your name.", "Stay still.", "We see you.", "Run.", ":)"
    };

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase keeps each player's work to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // Only process this handler if the player is actually slotted into Nightmare.
        if (!player.m_19880_().contains("un_origin.active.nightmare")) return;

        // The field persists while its tag is present, so particles are spawned on every handled
        // tick.
        if (player.m_19880_().contains(TAG_FIELD)) {
            // With power_level 55, sf is 44/89 ≈ 0.494, giving a radius of about 8.99 blocks.
            double radius = lerp(8.0, 10.0, sf(player));
            for (int i = 0; i < 5; i++) {
                double ang = player.m_217043_().m_188500_() * Math.PI * 2;
                // If the random draws fall in [0,1), points land between 35% and 100% of the
                // radius, which keeps the centre less crowded.
                double dist = radius * (0.35 + player.m_217043_().m_188500_() * 0.65);
                double px = player.m_20185_() + Math.cos(ang) * dist;
                double pz = player.m_20189_() + Math.sin(ang) * dist;
                double py = player.m_20186_() + player.m_217043_().m_188500_() * 1.6;
                level.m_8767_(new DustParticleOptions(AuraColor.dust(player, NIGHT_BLACK), 1.4f),
                        px, py, pz, 1, 0, 0, 0, 0);
            }
            // The fear pulse runs only when f_19797_ is a multiple of 20, so effects are reapplied
            // far less often than particles spawn.
            if (player.f_19797_ % 20 == 0) {
                AABB box = player.m_20191_().m_82400_(radius);
                for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                        le -> le.m_6084_() && le != player)) {
                    // The query box is a cube, so its corners reach beyond the radius; this exact
                    // distance check trims the area to a circle.
                    if (e.m_20270_(player) > radius) continue;
                    applyFear(player, e, level, 0);
                }
            }
        }

        if (player.m_19880_().contains(TAG_HALL)) {
            // Only the nearest unobstructed entity inside a narrow cone up to 18 blocks away can
            // be struck.
            LivingEntity target = lineOfSightTarget(player, level, 18.0);
            if (target != null) {
                applyFear(player, target, level, 1);
                Vec3 t = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                level.m_8767_(ParticleTypes.f_123762_, t.f_82479_, t.f_82480_, t.f_82481_, 30, 0.3, 0.5, 0.3, 0.02);
                level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        SoundEvents.f_215771_, SoundSource.PLAYERS, 0.6f, 0.6f);
            } else {
                player.m_5661_(Component.m_237113_("§8[Nightmare] §7No target in sight."), true);
            }
            // The tag is consumed on a hit and on a miss alike, so a miss still uses up the
            // trigger.
            player.m_20137_(TAG_HALL);
        }

        if (player.m_19880_().contains(TAG_PANIC)) {
            double radius = lerp(4.5, 5.5, sf(player));
            AABB box = player.m_20191_().m_82400_(radius);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                    le -> le.m_6084_() && le != player)) {
                if (e.m_20270_(player) > radius) continue;
                // Knockback strength runs from 0.6 at sf 0 to 0.9 at sf 1.
                double kb = lerp(0.6, 0.9, sf(player));
                // The x and z arguments are the owner's position minus the target's.
                e.m_147240_(kb, player.m_20185_() - e.m_20185_(), player.m_20189_() - e.m_20189_());
                e.f_19864_ = true;
                // Panic uses tier 2; the knockback above is applied first, then applyFear adds the
                // lingering effects.
                applyFear(player, e, level, 2);
            }
            Vec3 c = player.m_20182_().m_82520_(0, 1.0, 0);
            level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_, c.f_82481_, 60, 0.6, 0.6, 0.6, 0.08);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_215769_, SoundSource.PLAYERS, 0.8f, 1.2f);
            player.m_20137_(TAG_PANIC);
        }
    }

    /**
     * Any tier other than 0 or 1 falls through to the panic branch.
     */
    private static void applyFear(ServerPlayer owner, LivingEntity target, ServerLevel level, int tier) {
        if (target == owner) return;
        // Example: at mult 0.8, tier 0 gives 50 × 0.8 = 40 ticks and 40 × 0.8 = 32 ticks.
        float mult = resistMult(owner, target);
        // Non-player targets get a null victim, so the sounds and whispers meant only for players
        // are skipped.
        final ServerPlayer victim = (target instanceof ServerPlayer sp) ? sp : null;

        if (tier == 0) {
            int slow = (int)(50 * mult);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slow, 0, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, (int)(40 * mult), 0, false, true));
            Vec3 tp = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            level.m_8767_(new DustParticleOptions(AuraColor.dust(owner, NIGHT_BLACK), 1.2f),
                    tp.f_82479_, tp.f_82480_, tp.f_82481_, 8, 0.3, 0.4, 0.3, 0.01);
            // Each field pulse on a player target has a 12% chance to send a whisper.
            if (victim != null && owner.m_217043_().m_188501_() < 0.12f) {
                whisper(owner, victim);
            }
        } else if (tier == 1) {
            // Hallucination — heavier effects plus blindness.
            int dur = (int)(lerp(100, 120, sf(owner)) * mult);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 1, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, dur, 0, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, (int)(45 * mult), 0, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 0, false, false));
            if (victim != null) {
                victim.m_6330_(SoundEvents.f_11689_.m_203334_(), SoundSource.PLAYERS, 1.0f, 0.7f);
                victim.m_6330_(SoundEvents.f_215762_, SoundSource.PLAYERS, 1.0f, 0.8f);
                whisper(owner, victim);
            }
        } else {
            // Panic — the knockback is applied by the caller; here only the lingering effects.
            int slow = (int)(60 * mult);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, slow, 1, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, (int)(40 * mult), 0, false, false));
            if (victim != null) {
                victim.m_6330_(SoundEvents.f_11922_, SoundSource.PLAYERS, 1.0f, 1.4f);
            }
        }
    }

    private static void whisper(ServerPlayer owner, ServerPlayer victim) {
        // The message is drawn with the owner's random source and shown to the victim in red
        // through the § colour code.
        String msg = WHISPERS[owner.m_217043_().m_188503_(WHISPERS.length)];
        victim.m_5661_(Component.m_237113_("§4" + msg), true);
    }

    private static float resistMult(ServerPlayer owner, LivingEntity target) {
        // Only player targets can resist; every other entity takes full strength.
        if (!(target instanceof ServerPlayer tp)) return 1.0f;
        int ownerLvl = score(owner, "power_level");
        int targetLvl = score(tp, "power_level");
        int diff = targetLvl - ownerLvl;
        // Targets at or below the owner's level take full strength.
        if (diff <= 0) return 1.0f;
        // Each 100 levels of difference halves the strength. With diff 40 this gives 0.8, and with
        // diff 150 it gives 0.25, which is then clamped to 0.5.
        float m = 1.0f - ((diff / 100.0f) * 0.5f);
        if (m < 0.5f) m = 0.5f;
        return m;
    }

    private static LivingEntity lineOfSightTarget(ServerPlayer player, ServerLevel level, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        // A broad-phase box around the look segment, widened by 2 blocks so entities close to the
        // ray are included.
        AABB box = new AABB(eye, end).m_82400_(2.0);
        // Starting from range squared means only candidates strictly inside the range can win, and
        // the smallest squared distance is kept.
        double best = range * range;
        LivingEntity hit = null;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                le -> le.m_6084_() && le != player)) {
            Vec3 center = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            Vec3 to = center.m_82546_(eye);
            double dist = to.m_82553_();
            if (dist > range) continue;
            // A dot product of at least 0.985 limits candidates to a cone of roughly 10 degrees
            // around the look direction.
            if (to.m_82541_().m_82526_(look) < 0.985) continue;
            var clip = level.m_45547_(new ClipContext(eye, center,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            // A candidate is skipped only when a collider block lies closer than its centre;
            // fluids are ignored. Squared distances are compared so no square root is needed.
            if (clip.m_6662_() == HitResult.Type.BLOCK
                    && clip.m_82450_().m_82557_(eye) < dist * dist) continue;
            double d = to.m_82556_();
            if (d < best) { best = d; hit = e; }
        }
        return hit;
    }

    // --- utils ---

    private static float sf(ServerPlayer player) {
        int lvl = score(player, "power_level");
        // Level 11 or below maps to 0 and level 100 or above maps to 1, so with level 55 the
        // result is 44/89.
        float t = (lvl - 11) / 89.0f;
        if (t < 0) t = 0; if (t > 1) t = 1;
        return t;
    }
    private static double lerp(double a, double b, float t) { return a + (b - a) * t; }
    private static int score(ServerPlayer p, String obj) {
        try {
            var s = p.f_8924_.m_129896_();
            var o = s.m_83477_(obj);
            // A missing objective yields 0, and any exception during the lookup is also turned
            // into 0, so an unset score behaves like the lowest level.
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }
}
