/*
 * Runs the blademaster power on the server at the end of each player tick, using entity tags as
 * inputs. Stance tags pick Dual or Greatblade attribute modifiers, and one-shot trigger tags fire
 * a trait and are removed on the tick they are seen. The power_level score sets a level from 1 to
 * 10 that scales damage, projectile counts and spread, and the un_origin.aura score pays a stance
 * upkeep. Projectile traits build BladeProjectileEntity instances through spawnBlade, and the dash
 * trait keeps a countdown in the player's persistent data across ticks.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.BladeProjectileEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.settings.SettingsManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Blademaster active — Lv1..10 power scaling on traits, trait toggles, trigger logic.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BlademasterEvents {

    /**
     * Fixed ids let ensure find, keep or remove each bonus by id on every tick; each id must stay
     * distinct, since two bonuses sharing an id on one attribute would each see the other as
     * already present.
     */
    private static final UUID DUAL_DMG       = UUID.fromString("7b1a2c30-1111-4a01-9c01-000000000001");
    private static final UUID DUAL_SPD       = UUID.fromString("7b1a2c30-1111-4a01-9c01-000000000002");
    private static final UUID GREAT_DMG      = UUID.fromString("7b1a2c30-1111-4a01-9c01-000000000003");
    private static final UUID GREAT_SPD      = UUID.fromString("7b1a2c30-1111-4a01-9c01-000000000004");
    private static final UUID INSTINCT_SPD   = UUID.fromString("7b1a2c30-1111-4a01-9c01-000000000005");
    private static final UUID INSTINCT_MOVE  = UUID.fromString("7b1a2c30-1111-4a01-9c01-000000000006");
    private static final UUID INSTINCT_KB    = UUID.fromString("7b1a2c30-1111-4a01-9c01-000000000007");
    private static final UUID GREAT_REACH    = UUID.fromString("7b1a2c30-1111-4a01-9c01-000000000008");

    /**
     * Divides the power_level score by ten and clamps the result to 1..10: a score of 55 gives
     * 5.5, 0 or below gives 1, and 150 gives 10. With no power_level objective the level is 1.
     */
    private static float levelOf(ServerPlayer player) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("power_level");
        if (o == null) return 1f;
        return Math.max(1f, Math.min(10f, sb.m_83471_(player.m_7755_().getString(), o).m_83400_() / 10f));
    }

    /** Drains from the global un_origin.aura pool. */
    private static void drainAura(ServerPlayer player, int amount) {
        // Floors at zero, so draining 3 from a score of 2 leaves 0; with no un_origin.aura
        // objective nothing is drained.
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() - amount));
    }

    /**
     * Returns 0 when the objective is missing, and the stance upkeep reads that as empty aura, so
     * any stance dissolves on the next upkeep tick.
     */
    private static int auraOf(ServerPlayer player) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /**
     * Adds or removes a modifier by id so it can run every tick without stacking copies. A
     * modifier already present is kept unchanged, so a new amount takes effect only after it has
     * been removed and added again.
     */
    private static void ensure(AttributeInstance inst, UUID id, String name, double amount, AttributeModifier.Operation op, boolean want) {
        if (inst == null) return;
        boolean has = inst.m_22111_(id) != null;
        if (want && !has) inst.m_22118_(new AttributeModifier(id, name, amount, op));
        if (!want && has) inst.m_22120_(id);
    }

    /** Stance bonuses scale from Lv1 to Lv10. */
    private static void applyStance(ServerPlayer player) {
        // Each modifier is wanted only while its stance tag is present, so removing a tag and
        // calling this strips that bonus. Damage is read from the level when a modifier is added:
        // at level 5.5, Dual adds 3.5 + 2.475 = 5.975 and Greatblade adds 8 + 4.4 = 12.4.
        boolean dual = player.m_19880_().contains("un_origin.bm.dual");
        boolean great = player.m_19880_().contains("un_origin.bm.great");
        float lvl = levelOf(player);
        ensure(player.m_21051_(Attributes.f_22281_), DUAL_DMG, "bm_dual_dmg", 3.5 + lvl * 0.45, AttributeModifier.Operation.ADDITION, dual);
        // The _spd modifiers use MULTIPLY_TOTAL, so Dual scales the final value by 1.40 and
        // Greatblade by 0.65; if both tags were present, both would apply.
        ensure(player.m_21051_(Attributes.f_22283_), DUAL_SPD, "bm_dual_spd", 0.40, AttributeModifier.Operation.MULTIPLY_TOTAL, dual);
        ensure(player.m_21051_(Attributes.f_22281_), GREAT_DMG, "bm_great_dmg", 8.0 + lvl * 0.8, AttributeModifier.Operation.ADDITION, great);
        ensure(player.m_21051_(Attributes.f_22283_), GREAT_SPD, "bm_great_spd", -0.35, AttributeModifier.Operation.MULTIPLY_TOTAL, great);
        // Only the Greatblade stance adds reach, a flat +2.0 on ForgeMod.ENTITY_REACH.
        ensure(player.m_21051_(ForgeMod.ENTITY_REACH.get()), GREAT_REACH, "bm_great_reach", 2.0, AttributeModifier.Operation.ADDITION, great);
    }

    /**
     * Called every tick with the active flag, so the three instinct modifiers are present only
     * while the power is active.
     */
    private static void applyInstinct(ServerPlayer player, boolean active) {
        ensure(player.m_21051_(Attributes.f_22283_), INSTINCT_SPD, "bm_instinct_spd", 0.18, AttributeModifier.Operation.MULTIPLY_TOTAL, active);
        ensure(player.m_21051_(Attributes.f_22279_), INSTINCT_MOVE, "bm_instinct_move", 0.08, AttributeModifier.Operation.MULTIPLY_TOTAL, active);
        ensure(player.m_21051_(Attributes.f_22278_), INSTINCT_KB, "bm_instinct_kb", 0.25, AttributeModifier.Operation.ADDITION, active);
        // Because this is checked modulo 60, a new 80-tick effect is applied every 60 ticks, and
        // the 20-tick overlap avoids gaps between applications.
        if (active && player.f_19797_ % 60 == 0) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 80, 0, false, false));
        }
    }

    /**
     * The position is set before configure, and the entity is added to the player's level last.
     * Straight shots pass a velocity with no homing target. Homing shots pass a null velocity with
     * a delay and a target. Kinds 0, 1 and 2 mark ranged, wave and domain blades.
     */
    private static void spawnBlade(ServerPlayer player, int kind, float dmg, Vec3 pos, Vec3 vel, int homingDelay, Vec3 homingTarget, int pierce) {
        BladeProjectileEntity blade = new BladeProjectileEntity(ModEntities.BLADE_PROJECTILE.get(), player.m_284548_());
        blade.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        blade.configure(player.m_20148_(), kind, dmg, vel, homingDelay, homingTarget, pierce);
        player.m_284548_().m_7967_(blade);
    }

    /** Aura spark dust in the player's chosen aura color (fallback = bladed white-blue). */
    private static DustParticleOptions auraDust(ServerPlayer player, int fallback) {
        // Starts from the fallback and switches to the AuraColor setting when one is stored, with
        // -1 meaning no choice. The RGB int is split into channels from 0 to 1, so 0xFF0000
        // becomes (1, 0, 0), and the dust is drawn at scale 1.1.
        int col = fallback;
        CompoundTag tag = SettingsManager.get(player);
        if (tag != null && tag.m_128425_("AuraColor", 99)) {
            int stored = tag.m_128451_("AuraColor");
            if (stored != -1) col = stored;
        }
        return new DustParticleOptions(new Vector3f(((col >> 16) & 0xFF) / 255f, ((col >> 8) & 0xFF) / 255f, (col & 0xFF) / 255f), 1.1f);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of server players runs, so each trait applies once per tick and
        // client copies are skipped.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        ServerLevel level = player.m_284548_();
        boolean active = player.m_19880_().contains("un_origin.active.blademaster");

        applyInstinct(player, active);

        // Instinct runs first. When the power is inactive, both stance tags are dropped here and
        // the following applyStance removes their modifiers, so a stance never outlasts the power.
        if (!active) {
            if (player.m_19880_().contains("un_origin.bm.dual")) player.m_20137_("un_origin.bm.dual");
            if (player.m_19880_().contains("un_origin.bm.great")) player.m_20137_("un_origin.bm.great");
        }
        applyStance(player);
        float lvl = levelOf(player);

        // ---- Trait: Weapon Manifestation (sneak = Greatblade, else Dual) ----
        if (player.m_19880_().contains("un_origin.bm_blade_trigger")) {
            // Each trigger tag is removed as soon as it is seen, so one added tag fires its trait
            // once.
            player.m_20137_("un_origin.bm_blade_trigger");
            boolean sneak = player.m_6144_();
            boolean dual = player.m_19880_().contains("un_origin.bm.dual");
            boolean great = player.m_19880_().contains("un_origin.bm.great");

            // Both stances are cleared first, and then one is re-added unless it was already on.
            // Sneaking from Dual therefore switches straight to Greatblade, while sneaking again
            // with Greatblade on leaves no stance.
            player.m_20137_("un_origin.bm.dual");
            player.m_20137_("un_origin.bm.great");
            if (sneak) {
                if (!great) {
                    player.m_20049_("un_origin.bm.great");
                    player.m_5661_(Component.m_237113_("§b⚔ Greatblade manifested"), true);
                } else {
                    player.m_5661_(Component.m_237113_("§7Blades dissolve"), true);
                }
            } else {
                if (!dual) {
                    player.m_20049_("un_origin.bm.dual");
                    player.m_5661_(Component.m_237113_("§b⚔ Dual katanas manifested"), true);
                } else {
                    player.m_5661_(Component.m_237113_("§7Blades dissolve"), true);
                }
            }
            // Reapplied here so the new stance changes attributes on this tick rather than the
            // next.
            applyStance(player);
        }

        // ---- Trait: Ranged Blade (+sneak = fan) — scales with level ----
        if (player.m_19880_().contains("un_origin.bm_ranged_trigger")) {
            player.m_20137_("un_origin.bm_ranged_trigger");
            Vec3 eye = player.m_146892_();
            Vec3 look = player.m_20154_();
            if (player.m_6144_()) {
                // The fan count is 5 + (int)(lvl * 0.5): level 1 gives 5 (0.5 truncates to 0), and
                // level 10 gives 10.
                int count = 5 + (int) (lvl * 0.5f);
                for (int i = 0; i < count; i++) {
                    double ox = (player.m_217043_().m_188500_() - 0.5) * 3.0;
                    double oz = (player.m_217043_().m_188500_() - 0.5) * 3.0;
                    Vec3 pos = eye.m_82520_(ox, 2.2 + player.m_217043_().m_188500_(), oz);
                    // Each fan blade starts 2.2 to 3.2 blocks above the eye within a 3-block
                    // square. It homes toward a point 14 blocks ahead whose random spread is 4.0 -
                    // lvl * 0.15 wide, from 3.85 at level 1 down to 2.5 at level 10, after waiting
                    // 10 to 17 ticks.
                    Vec3 tgt = eye.m_82549_(look.m_82490_(14.0))
                            .m_82520_((player.m_217043_().m_188500_() - 0.5) * (4.0 - lvl * 0.15), 0,
                                    (player.m_217043_().m_188500_() - 0.5) * (4.0 - lvl * 0.15));
                    spawnBlade(player, 0, 4.0f + lvl * 0.4f, pos, null, 10 + player.m_217043_().m_188503_(8), tgt, 0);
                }
            } else {
                // The single shot starts 0.8 ahead of the eye and flies at speed 2.4 along the
                // look, dealing 5.5 at level 1 and 10 at level 10.
                spawnBlade(player, 0, 5.0f + lvl * 0.5f, eye.m_82549_(look.m_82490_(0.8)), look.m_82490_(2.4), 0, null, 0);
            }
        }

        // ---- Trait: Slashing Wave (+sneak = twin waves) ----
        if (player.m_19880_().contains("un_origin.bm_crescent_trigger")) {
            player.m_20137_("un_origin.bm_crescent_trigger");
            Vec3 eye = player.m_146892_();
            Vec3 look = player.m_20154_();
            // Wave damage is 7.7 at level 1 and 14 at level 10. Twin waves each deal 80 percent of
            // it, and every wave pierces 3.
            float dmg = 7.0f + lvl * 0.7f;
            if (player.m_6144_()) {
                // The look is turned 0.21 radians to each side for the two waves.
                Vec3 left = look.m_82524_(0.21f);
                Vec3 right = look.m_82524_(-0.21f);
                spawnBlade(player, 1, dmg * 0.8f, eye.m_82549_(left.m_82490_(1.0)), left.m_82490_(1.5), 0, null, 3);
                spawnBlade(player, 1, dmg * 0.8f, eye.m_82549_(right.m_82490_(1.0)), right.m_82490_(1.5), 0, null, 3);
            } else {
                spawnBlade(player, 1, dmg, eye.m_82549_(look.m_82490_(1.0)), look.m_82490_(1.6), 0, null, 3);
            }
        }

        // ---- Trait: Blade Manifestation (+sneak = Measureless Step) ----
        if (player.m_19880_().contains("un_origin.bm_manifest_trigger")) {
            player.m_20137_("un_origin.bm_manifest_trigger");
            if (player.m_6144_()) {
                // Measureless Step: dash-strikes run over the next ticks
                player.m_20049_("un_origin.bm.step");
                // With a counter of 9, and the step block further down running on this same tick,
                // the player dashes on 9 ticks and the tag is cleared on the tenth.
                player.getPersistentData().m_128405_("un_origin_bm_step", 9);
            } else {
                float dmg = 6.0f + lvl * 0.5f;
                // Strikes living entities inside the player's box grown by 3.5 and pushes them
                // horizontally away at 0.8 with 0.3 upward. An entity at exactly the player's
                // position gets no horizontal push, because normalizing a zero vector gives zero.
                for (LivingEntity le : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(3.5), e -> e != player && e.m_6084_())) {
                    le.m_6469_(level.m_269111_().m_269075_(player), dmg);
                    Vec3 away = le.m_20182_().m_82546_(player.m_20182_()).m_82541_();
                    le.m_20334_(away.f_82479_ * 0.8, 0.3, away.f_82481_ * 0.8);
                }
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 1, false, true));
                player.m_20095_();
                // Iaido: clear certain nearby blocks in a box around the player
                BlockPos bp = player.m_20183_();
                // Scans a 5 x 4 x 5 box of 100 positions, from one below the feet to two above,
                // and breaks only the four listed block types, without drops.
                for (int dx = -2; dx <= 2; dx++)
                    for (int dy = -1; dy <= 2; dy++)
                        for (int dz = -2; dz <= 2; dz++) {
                            BlockPos at = bp.m_7918_(dx, dy, dz);
                            BlockState st = level.m_8055_(at);
                            if (st.m_60713_(Blocks.f_50033_) || st.m_60713_(Blocks.f_152499_)
                                    || st.m_60713_(Blocks.f_50126_) || st.m_60713_(Blocks.f_50449_))
                                level.m_46961_(at, false);
                        }
                level.m_8767_(ParticleTypes.f_123766_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 10, 1.2, 0.8, 1.2, 0);
                // Unsheathe rings (aura-colored)
                for (int bi = 0; bi < 10; bi++) {
                    // Ten spokes spaced pi/5 apart, each with four dust points that step 0.35
                    // outward and upward from a radius of 0.4.
                    double ba = bi * Math.PI / 5;
                    for (int br = 0; br < 4; br++)
                        level.m_8767_(auraDust(player, 0x96DEFF), player.m_20185_() + Math.cos(ba) * (0.4 + br * 0.35),
                                player.m_20186_() + 0.3 + br * 0.35, player.m_20189_() + Math.sin(ba) * (0.4 + br * 0.35), 1, 0, 0, 0, 0.02);
                }
            }
        }

        // ---- Measureless Step tick: dash along the look direction while the counter lasts ----
        if (player.m_19880_().contains("un_origin.bm.step")) {
            int left = player.getPersistentData().m_128451_("un_origin_bm_step");
            // Runs only while the counter is positive and the power is active; otherwise the tag
            // is removed, so turning the power off ends a dash early.
            if (left > 0 && active) {
                player.getPersistentData().m_128405_("un_origin_bm_step", left - 1);
                Vec3 look = player.m_20154_();
                player.m_20256_(look.m_82490_(1.15));
                // Sends the motion packet so the client receives the server-set velocity at once.
                player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
                player.f_19789_ = 0;
                // Dash damage is 6.6 at level 1 and 12 at level 10; only targets whose f_20916_ is
                // zero are struck, each getting a 60-tick effect and a push along the look.
                float dmg = 6.0f + lvl * 0.6f;
                for (LivingEntity le : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(1.4), e -> e != player && e.m_6084_() && e.f_20916_ == 0)) {
                    le.m_6469_(level.m_269111_().m_269075_(player), dmg);
                    le.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0, false, true));
                    le.m_20334_(look.f_82479_ * 0.7, 0.25, look.f_82481_ * 0.7);
                }
                level.m_8767_(auraDust(player, 0x96DEFF), player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                        4, 0.3, 0.1, 0.3, 0);
            } else {
                player.m_20137_("un_origin.bm.step");
            }
        }

        // ---- Trait: Blade Domain — thousand-blade storm at the cursor ----
        if (player.m_19880_().contains("un_origin.bm_domain_trigger")) {
            player.m_20137_("un_origin.bm_domain_trigger");
            Vec3 eye = player.m_146892_();
            Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(32.0));
            // The ray reaches 32 blocks, stops at block outlines and passes through fluids; on a
            // miss, the hit location is the ray's end, so the storm centres 32 blocks out.
            BlockHitResult hit = level.m_45547_(new ClipContext(eye, end,
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            Vec3 target = hit.m_82450_();
            // The storm count is 15 at level 1 and 26 at level 10.
            int count = 14 + (int) (lvl * 1.2f);
            for (int i = 0; i < count; i++) {
                double ang = player.m_217043_().m_188500_() * Math.PI * 2;
                double rad = 3.0 + player.m_217043_().m_188500_() * 5.0;
                // Blades spawn on a ring 3 to 8 blocks from the target, 6.5 to 10 blocks up, and
                // each homes to a point within 3 blocks of the target after 28 to 37 ticks.
                Vec3 pos = target.m_82520_(Math.cos(ang) * rad, 6.5 + player.m_217043_().m_188500_() * 3.5, Math.sin(ang) * rad);
                Vec3 tgt = target.m_82520_((player.m_217043_().m_188500_() - 0.5) * 6.0, 0, (player.m_217043_().m_188500_() - 0.5) * 6.0);
                spawnBlade(player, 2, 6.0f + lvl * 0.6f, pos, null, 28 + player.m_217043_().m_188503_(10), tgt, 2);
            }
            level.m_5594_(null, BlockPos.m_274446_(target), SoundEvents.f_11737_, SoundSource.PLAYERS, 1.4f, 1.7f);
            player.m_5661_(Component.m_237113_("§b⚔ Thousand Blade Domain"), true);
        }

        // ---- Stance upkeep: 1 aura / 2s while a blade is manifest ----
        if (level.m_46467_() % 40 == 0
                && (player.m_19880_().contains("un_origin.bm.dual") || player.m_19880_().contains("un_origin.bm.great"))) {
            drainAura(player, 1);
            // Checked after the drain, so a player at 1 aura pays it and loses the stance on the
            // same upkeep tick.
            if (auraOf(player) <= 0) {
                player.m_20137_("un_origin.bm.dual");
                player.m_20137_("un_origin.bm.great");
                applyStance(player);
                player.m_5661_(Component.m_237113_("§7Your blades dissolve..."), true);
            }
        }
    }
}
