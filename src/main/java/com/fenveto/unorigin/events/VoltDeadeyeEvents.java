package com.fenveto.unorigin.events;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Volt — Deadeye.
 *
 * Any hit by a player with the Volt Deadeye tag locks the victim in place
 * ("Stasis") for 2 seconds, regardless of damage. After the stasis ends the
 * victim is immune to a new stasis for another 5 seconds.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VoltDeadeyeEvents {

    /**
     * Ticks at 20 per second.
     */
    private static final long STASIS_TICKS = 40;        // 2s root
    private static final long CLEANSE_TICKS = 100;      // 5s immunity after the stasis ends

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // getEntity is the responsible entity, so hits by the tagged player's projectiles count
        // too.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        if (!attacker.m_19880_().contains("un_origin.has.volt_deadeye")) return;

        LivingEntity victim = event.getEntity();
        if (victim == attacker || victim.m_9236_().f_46443_) return;

        CompoundTag pd = victim.getPersistentData();
        long now = victim.m_9236_().m_46467_();

        // Damage amount does not matter for whether stasis applies.
        if (now < pd.m_128454_("un_origin_stasis_immune")) return; // immune window

        pd.m_128356_("un_origin_stasis_end", now + STASIS_TICKS);
        // Immunity is counted from the hit. A hit at 1000 roots until 1040 and blocks new stasis
        // until 1140.
        pd.m_128356_("un_origin_stasis_immune", now + STASIS_TICKS + CLEANSE_TICKS);

        if (victim.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_175830_, victim.m_20185_(),
                    victim.m_20186_() + 1, victim.m_20189_(), 16, 0.4, 0.6, 0.4, 0.15);
            sl.m_5594_(null, victim.m_20183_(), SoundEvents.f_12089_,
                    SoundSource.PLAYERS, 0.5f, 1.8f);
        }
        if (victim instanceof ServerPlayer vp) {
            vp.m_5661_(Component.m_237113_(
                    "§e⚡ STASIS §7- locked in place"), true);
        }
        attacker.m_5661_(Component.m_237113_("§e⚡ Target locked"), true);
    }

    @SubscribeEvent
    public static void onLivingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        LivingEntity le = event.getEntity();
        if (le.m_9236_().f_46443_) return;
        CompoundTag pd = le.getPersistentData();
        long end = pd.m_128454_("un_origin_stasis_end");
        // 0 means no stasis is running; it is reset to 0 when the stasis ends.
        if (end <= 0) return;

        long now = le.m_9236_().m_46467_();
        if (now >= end) {
            pd.m_128356_("un_origin_stasis_end", 0);
            return;
        }

        // Root them in place: cancel all velocity while stasis runs.
        le.m_20256_(Vec3.f_82478_);
        // Resetting fall distance keeps a victim held in midair from building up fall damage.
        le.f_19789_ = 0;
        if (le instanceof ServerPlayer sp) {
            // Player movement is client-driven, so the zeroed velocity must be sent or the player
            // keeps moving.
            sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(sp));
        }

        if (now % 4 == 0 && le.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_175830_, le.m_20185_(),
                    le.m_20186_() + le.m_20206_() / 2.0, le.m_20189_(), 2, 0.3, 0.4, 0.3, 0.02);
        }
    }
}
