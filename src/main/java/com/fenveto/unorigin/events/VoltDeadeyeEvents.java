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
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) return;
        if (!attacker.getTags().contains("un_origin.has.volt_deadeye")) return;

        LivingEntity victim = event.getEntity();
        if (victim == attacker || victim.level().isClientSide) return;

        CompoundTag pd = victim.getPersistentData();
        long now = victim.level().getGameTime();

        // Damage amount does not matter for whether stasis applies.
        if (now < pd.getLong("un_origin_stasis_immune")) return; // immune window

        pd.putLong("un_origin_stasis_end", now + STASIS_TICKS);
        // Immunity is counted from the hit. A hit at 1000 roots until 1040 and blocks new stasis
        // until 1140.
        pd.putLong("un_origin_stasis_immune", now + STASIS_TICKS + CLEANSE_TICKS);

        if (victim.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, victim.getX(),
                    victim.getY() + 1, victim.getZ(), 16, 0.4, 0.6, 0.4, 0.15);
            sl.playSound(null, victim.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.PLAYERS, 0.5f, 1.8f);
        }
        if (victim instanceof ServerPlayer vp) {
            vp.displayClientMessage(Component.literal(
                    "§e⚡ STASIS §7- locked in place"), true);
        }
        attacker.displayClientMessage(Component.literal("§e⚡ Target locked"), true);
    }

    @SubscribeEvent
    public static void onLivingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        LivingEntity le = event.getEntity();
        if (le.level().isClientSide) return;
        CompoundTag pd = le.getPersistentData();
        long end = pd.getLong("un_origin_stasis_end");
        // 0 means no stasis is running; it is reset to 0 when the stasis ends.
        if (end <= 0) return;

        long now = le.level().getGameTime();
        if (now >= end) {
            pd.putLong("un_origin_stasis_end", 0);
            return;
        }

        // Root them in place: cancel all velocity while stasis runs.
        le.setDeltaMovement(Vec3.ZERO);
        // Resetting fall distance keeps a victim held in midair from building up fall damage.
        le.fallDistance = 0;
        if (le instanceof ServerPlayer sp) {
            // Player movement is client-driven, so the zeroed velocity must be sent or the player
            // keeps moving.
            sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
        }

        if (now % 4 == 0 && le.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, le.getX(),
                    le.getY() + le.getBbHeight() / 2.0, le.getZ(), 2, 0.3, 0.4, 0.3, 0.02);
        }
    }
}
