/*
 * Implements the rock-arm power from player tags and a scoreboard power level. onLivingHurt adds
 * melee bonus damage for attackers tagged active and cuts damage by 15% for guarding victims. Each
 * player tick, a pending smash tag is consumed: rockSmash damages living entities in a 3.5-block
 * cone and plays effects. Both damage values scale with scaleFactor, which maps power levels
 * 11–100 onto 0–1. The rockSmashing set is shared between the smash loop and onLivingHurt so that
 * smash damage does not also receive the melee bonus.
 */
package com.fenveto.unorigin.events;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rock Arm. While active, melee hits deal bonus damage; while guarding, incoming damage is
 * reduced; a smash hits everything in a short cone ahead of the player.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RockArmEvents {

    /**
     * Holds the id strings of players whose smash is applying damage; it is filled and emptied
     * inside a single rockSmash call.
     */
    private static final Set<String> rockSmashing = new HashSet<>();

    /**
     * LOWEST priority runs after other handlers, so the bonus is added to the amount they left.
     * With both effects, guarding scales the sum: (8 + 3) × 0.85 = 9.35.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        Entity source = event.getSource().m_7639_();
        // Requires the active tag and a damage type id of "player". It excludes damage dealt
        // during a smash and hits on oneself.
        if (source instanceof ServerPlayer att && att.m_19880_().contains("un_origin.active.rock_arm") && event.getSource().m_269415_().f_268677_().equals("player") && !rockSmashing.contains(att.m_20149_()) && event.getEntity() != att) {
            // Bonus runs from 2 to 4; at power level 55.5, scale 0.5 gives 3.0.
            float bonus = (float) (2.0 + 2.0 * scaleFactor(att));
            event.setAmount(event.getAmount() + bonus);
        }
        if (event.getEntity() instanceof ServerPlayer vic && vic.m_19880_().contains("un_origin.rock_arm_guarding")) {
            event.setAmount(event.getAmount() * 0.85f);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;

        // The smash tag acts as a one-shot request: removing it after the smash makes each tag
        // produce exactly one smash.
        if (player.m_19880_().contains("un_origin.rock_arm_smash")) {
            rockSmash(player, serverLevel);
            player.m_20137_("un_origin.rock_arm_smash");
        }
    }

    private static void rockSmash(ServerPlayer player, ServerLevel serverLevel) {
        double range = 3.5;
        // Damage runs from 6 at power level 11 or below to 10 at power level 100 or above.
        float damage = (float) (6.0 + 4.0 * scaleFactor(player));
        Vec3 origin = player.m_146892_();
        Vec3 look = player.m_20252_(1.0f).m_82541_();
        // The cube only narrows the search; the exact distance and angle tests inside the loop
        // decide who is hit.
        AABB area = new AABB(origin.m_82492_(range, range, range), origin.m_82520_(range, range, range));
        List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, area, e -> e.m_6084_() && e != player);
        boolean hitSomeone = false;
        // Marks the player so that the damage calls below, which use a player damage source, skip
        // the melee bonus in onLivingHurt.
        rockSmashing.add(player.m_20149_());
        for (LivingEntity target : targets) {
            // Aims at the target's mid-height, so a tall entity whose feet are out of the cone can
            // still be hit.
            Vec3 toTarget = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(origin);
            if (toTarget.m_82553_() > range) continue;
            Vec3 toTargetNorm = toTarget.m_82541_();
            // A dot product of at least 0.906 keeps targets within about 25° of the look
            // direction.
            if (toTargetNorm.m_82526_(look) < 0.906) continue;
            target.m_6469_(serverLevel.m_269111_().m_269075_(player), damage);
            target.m_147240_(0.8, -look.f_82479_, -look.f_82481_);
            hitSomeone = true;
        }
        // Removed right after the loop; if a damage call threw, the id would stay and block this
        // player's melee bonus.
        rockSmashing.remove(player.m_20149_());

        Vec3 impact = origin.m_82549_(look.m_82490_(2.0));
        // The particle effect sits two blocks ahead along the look vector. The first sound always
        // plays, and the second only when something was hit.
        serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()), impact.f_82479_,
            impact.f_82480_, impact.f_82481_, 25, 0.4, 0.4, 0.4, 0.15);
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12442_, SoundSource.PLAYERS, 1.0f, 0.7f);
        if (hitSomeone) {
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12313_, SoundSource.PLAYERS, 0.9f, 0.8f);
        }
    }

    private static double scaleFactor(ServerPlayer player) {
        int lvl = score(player, "power_level");
        // Linear in power level: 11 → 0, 100 → 1, and values outside that range are clamped.
        double t = (lvl - 11) / 89.0;
        if (t < 0) t = 0;
        if (t > 1) t = 1;
        return t;
    }

    private static int score(ServerPlayer p, String obj) {
        try {
            ServerScoreboard sb = p.f_8924_.m_129896_();
            Objective o = sb.m_83477_(obj);
            // A missing objective or any exception gives 0, which makes scaleFactor 0, so the
            // power falls back to its minimum damage.
            return o == null ? 0 : sb.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }
}
