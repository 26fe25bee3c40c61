/*
 * Runs a server-side telekinesis power for players carrying the "un_origin.active.telekinesis"
 * tag, mostly from the end phase of each player tick, with click and fall events as side entry
 * points. Trigger tags set elsewhere are consumed once per tick to start throws, levitation, the
 * orbit toggle and dominion, while running effects keep their state as counters and ids in the
 * player's persistent data. Later sections of the tick read the counters that earlier sections
 * just set, and each running effect counts itself down. A "power_level" score sets the strength of
 * each effect, and an "un_origin.aura" score pays for it and gates most of them.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.BarrierEntity;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * All Telekinesis behaviour, entirely server-side. Timed effects run in the
 * PlayerTickEvent.Phase.END loop keyed to the level's game time, and most
 * effects need a positive "un_origin.aura" scoreboard value.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TelekinesisEvents {

    /**
     * Fixed id for the base knockback modifier, so ensure can find and remove exactly this
     * modifier on any later tick.
     */
    private static final UUID TK_KB       = UUID.fromString("7b1a2c30-2222-4a01-9c01-000000000001");
    /**
     * Separate id for the orbit's knockback bonus, so it stacks with TK_KB and is added or removed
     * on its own.
     */
    private static final UUID TK_ORBIT_KB = UUID.fromString("7b1a2c30-2222-4a01-9c01-000000000002");

    // ── Aura and power level scoreboard helpers ──────────────────────────────
    private static float levelOf(ServerPlayer player) {
        // Divides the "power_level" score by ten and clamps it to 1..10. A score of 35 gives 3.5,
        // a score of 0 gives 1 and 250 gives 10. Without the objective the level is 1.
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("power_level");
        if (o == null) return 1f;
        return Math.max(1f, Math.min(10f, sb.m_83471_(
                player.m_7755_().getString(), o).m_83400_() / 10f));
    }

    /**
     * Lowers the aura score by amount, floored at 0, so overspending never goes negative. Without
     * the objective it does nothing.
     */
    private static void drainAura(ServerPlayer player, int amount) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() - amount));
    }

    /**
     * Gives 0 when the aura objective is missing, so every effect gated on auraOf(...) > 0 then
     * stops.
     */
    private static int auraOf(ServerPlayer player) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /** The living entity the player's eye-line is pointed at, or null. */
    private static LivingEntity rayTarget(ServerPlayer player, double range) {
        // Sweeps a segment of length range from the eyes along the look vector. The search box is
        // the player's box stretched along that segment and grown by 1. Only other living, alive
        // entities count, and range squared is the distance limit passed to the sweep.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB box = player.m_20191_()
                .m_82369_(look.m_82490_(range)).m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end,
                box, e -> e != player && e.m_6084_() && e instanceof LivingEntity, range * range);
        if (hit != null && hit.m_82443_() instanceof LivingEntity le) return le;
        return null;
    }

    /** Adds or removes an additive modifier so its presence matches want. */
    private static void ensure(AttributeInstance inst, UUID id, String name,
                               double amount, boolean want) {
        // A null attribute instance is skipped quietly.
        if (inst == null) return;
        // The check goes by UUID alone, so a modifier already present is kept as it is even if a
        // different amount is passed.
        boolean has = inst.m_22111_(id) != null;
        if (want && !has) inst.m_22118_(new AttributeModifier(
                id, name, amount, AttributeModifier.Operation.ADDITION));
        if (!want && has) inst.m_22120_(id);
    }

    // ── shared helpers ───────────────────────────────────────────────────────
    /** Set motion and, for players, send it to their client right away. */
    private static void push(LivingEntity le, Vec3 vel) {
        // Players also get a motion packet, so their own client applies the new velocity right
        // away.
        le.m_20256_(vel);
        if (le instanceof ServerPlayer sp)
            sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(le));
    }

    // ── Levitation: release on click ─────────────────────────────────────────
    //   block (falling-block entity): release -> hurled; sneak -> set down
    //   other (mobs, players):  release -> hurled away; sneak -> released in place
    private static boolean handleLevRelease(ServerPlayer player, Entity target) {
        // Returns true only when a levitation is running and the clicked entity is the held one.
        // Callers use the result to decide whether to cancel the click.
        CompoundTag pd = player.getPersistentData();
        int levId = pd.m_128451_("tk_lev_id");
        // A count of 0 means nothing is held, so the stored id is ignored even if it still
        // matches.
        if (pd.m_128451_("tk_lev_left") <= 0 || target.m_19879_() != levId) return false;

        // Held blocks are FallingBlockEntity instances made by the force trigger.
        if (target instanceof FallingBlockEntity fbt) {
            player.m_284548_();
            // Zeroing the countdown stops the levitation hold loop in onPlayerTick from pulling
            // the block on later ticks.
            pd.m_128405_("tk_lev_left", 0);
            // Clears the flag that was set true when the block was lifted, undoing the held state
            // before the block is set down or thrown.
            fbt.m_20242_(false);
            if (player.m_6144_()) {
                fbt.m_20256_(Vec3.f_82478_);
                player.m_5661_(Component.m_237113_("§d⚙ Block set down"), true);
            } else {
                float lvl = levelOf(player);
                // Thrown along the look direction, scaled up with level.
                Vec3 look = player.m_20154_();
                // With level 4 the horizontal factor is 2.0 + 0.6 = 2.6 times the look vector, and
                // the vertical speed is 0.3 plus 1.4 times the look's y.
                fbt.m_20334_(look.f_82479_ * (2.0 + lvl * 0.15),
                        0.3 + look.f_82480_ * 1.4,
                        look.f_82481_ * (2.0 + lvl * 0.15));
                // Restores falling-block damage at 2.0 + 0.3 per level, capped at 20. The lift
                // step set both values to 0 while the block was held.
                fbt.m_149656_(2.0f + lvl * 0.3f, 20);
                player.m_5661_(Component.m_237113_("§d⚙ Block hurled"), true);
            }
            return true;
        }

        ServerLevel level = player.m_284548_();
        // Sneaking drops the living target where it is, without the throw.
        if (player.m_6144_()) {
            pd.m_128405_("tk_lev_left", 0);
            target.m_20256_(Vec3.f_82478_);
            // The target player's client gets the zero velocity at once, so it does not keep
            // drifting on its side.
            if (target instanceof ServerPlayer sp) sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(sp));
            player.m_5661_(Component.m_237113_("§d⚙ Released in place"), true);
            level.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20186_() + 0.5, target.m_20189_(),
                    6, 0.2, 0.2, 0.2, 0.02);
        } else {
            pd.m_128405_("tk_lev_left", 0);
            float lvl = levelOf(player);
            // Hurled: a hard lob in the looking direction, bigger at level.
            Vec3 look = player.m_20154_();
            // The living throw is stronger than the block throw: level 1 gives 2.38 times the look
            // direction horizontally, and level 10 gives 4.0.
            Vec3 launch = new Vec3(look.f_82479_ * (2.2 + lvl * 0.18),
                    0.4 + look.f_82480_ * 1.6,
                    look.f_82481_ * (2.2 + lvl * 0.18));
            target.m_20256_(launch);
            target.f_19864_ = true;
            if (target instanceof ServerPlayer sp) sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(sp));
            if (target instanceof LivingEntity le)
                le.m_6469_(level.m_269111_().m_269075_(player), 3.0f + lvl * 0.4f);
            player.m_5661_(Component.m_237113_("§d⚙ Hurled away"), true);
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 1, target.m_20189_(),
                    14, 0.3, 0.4, 0.3, 0.14);
        }
        return true;
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Only server players with telekinesis active are handled. The attack is cancelled only
        // when it released the held target, so any other attack goes through normally.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.m_19880_().contains("un_origin.active.telekinesis")) return;
        // A click on the held target releases it; other clicks are left alone.
        if (handleLevRelease(player, event.getTarget())) event.setCanceled(true);
    }

    // Interacting with the held target releases it as well.
    @SubscribeEvent
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.m_19880_().contains("un_origin.active.telekinesis")) return;
        // Right-clicking the held entity releases it the same way, and the interaction is
        // cancelled only in that case.
        if (handleLevRelease(player, event.getTarget())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Only players with telekinesis active are affected. The current multiplier is scaled, so
        // other handlers' changes are kept and this cuts the result by 30%.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!p.m_19880_().contains("un_origin.active.telekinesis")) return;
        // Controlled descent: take less fall damage.
        event.setDamageMultiplier(event.getDamageMultiplier() * 0.7f);
    }

    /** Dust particles in the player's Aura Color, or the fallback colour
     *  when none is set. */
    private static DustParticleOptions auraDust(
            ServerPlayer player, int fallback) {
        // Reads "AuraColor" only when the settings tag has it as a numeric tag (type 99). A value
        // of -1 means unset and keeps the fallback.
        int col = fallback;
        CompoundTag tag = SettingsManager
                .get(player);
        if (tag != null && tag.m_128425_("AuraColor", 99)) {
            int v = tag.m_128451_("AuraColor");
            if (v != -1) col = v;
        }
        // Unpacks 0xRRGGBB into 0..1 channels, so the fallback 0x9648C8 becomes red 150/255, green
        // 72/255 and blue 200/255.
        return new DustParticleOptions(
                new Vector3f(((col >> 16) & 0xFF) / 255f,
                        ((col >> 8) & 0xFF) / 255f, (col & 0xFF) / 255f), 1.1f);
    }

    // ── ticking: everything runs here ─────────────────────────────────────────
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each effect runs once per tick, and only on the server
        // copy of the player.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        // Periodic steps all test now modulo a period. Since they share the level's game time,
        // every player's pulses fall on the same ticks.
        long now = level.m_46467_();
        boolean active = player.m_19880_().contains("un_origin.active.telekinesis");

        CompoundTag pd = player.getPersistentData();

        // Knockback modifier while telekinesis is active.
        ensure(player.m_21051_(Attributes.f_22278_), TK_KB, "tk_kb", 0.3, active);
        // Read before the early return although only the active path uses it.
        float lvl = levelOf(player);

        // On the inactive path the pressure and levitation counters are zeroed, a held block has
        // its hold flag cleared, and the orbit tag and modifier are removed. Dominion and the
        // crushing field are not touched here.
        if (!active) {
            // Effects stop the instant TK stops.
            if (pd.m_128451_("tk_press_left") > 0) pd.m_128405_("tk_press_left", 0);
            if (pd.m_128451_("tk_lev_left") > 0) {
                pd.m_128405_("tk_lev_left", 0);
                if (level.m_6815_(pd.m_128451_("tk_lev_id")) instanceof FallingBlockEntity hb) hb.m_20242_(false);
            }
            if (player.m_19880_().contains("un_origin.tk.orbit"))
                player.m_20137_("un_origin.tk.orbit");
            ensure(player.m_21051_(Attributes.f_22278_), TK_ORBIT_KB, "tk_orbit_kb", 0.3, false);
            return;
        }

        // ── base aura emission while TK is your active form ────────────────
        if (now % 50 == 0) {
            level.m_8767_(auraDust(player, 0x9648C8), player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                    4, 0.7, 0.6, 0.7, 0.0);
        }

        // ── pressure: sneaking lays a crushing field at the player's feet,
        // otherwise the aimed target is held under crushing pressure ─────────
        if (player.m_19880_().contains("un_origin.tk_pressure_active")
                && auraOf(player) > 0) {
            if (player.m_6144_()) {
                // CRUSHING FIELD centred on the player's position, refreshed
                // every tick while held.
                Vec3 end = player.m_20182_();
                // The field's centre, radius and expiry go into persistent data, and the crushing
                // field section later in this same tick reads them back.
                pd.m_128347_("tk_field_x", end.f_82479_);
                pd.m_128347_("tk_field_y", end.f_82480_);
                pd.m_128347_("tk_field_z", end.f_82481_);
                // The radius grows with level: level 5 gives 8 + 3 = 11 blocks.
                pd.m_128350_("tk_field_r", 8f + lvl * 0.6f);
                // Expiry is 3 ticks ahead and is refreshed each tick while sneaking, so the field
                // ends about 3 ticks after the player stops.
                pd.m_128356_("tk_field_exp", now + 3);
                // The field and the single-target hold exclude each other, so starting the field
                // ends any hold.
                if (pd.m_128451_("tk_press_left") > 0) pd.m_128405_("tk_press_left", 0);
                // One aura every 8 ticks, about 2.5 aura per second.
                if (now % 8 == 0) drainAura(player, 1);
                player.m_5661_(Component.m_237113_("§d⚙ Crushing field"), true);
            } else {
                // CRUSHING PRESSURE: lock onto the aimed target, keeping the
                // last lock when nothing is aimed at.
                LivingEntity pr = rayTarget(player, 14.0 + lvl);
                if (pr != null) pd.m_128405_("tk_press_id", pr.m_19879_());
                Entity pt = level.m_6815_(pd.m_128451_("tk_press_id"));
                // The lock holds only while the target is alive and within 26 blocks.
                if (pt instanceof LivingEntity pl && pl.m_6084_()
                        && pl.m_20270_(player) <= 26.0f) {
                    // Set to 3 each tick while aimed, and the pressure hold section decrements it,
                    // so the effect fades 3 ticks after the player stops.
                    pd.m_128405_("tk_press_left", 3);
                    player.m_5661_(Component.m_237113_("§d⚙ Crushing pressure"), true);
                }
            }
        }

        // ── force trigger (the trigger tag is consumed once read) ─────────────
        if (player.m_19880_().contains("un_origin.tk_force_trigger")) {
            // The tag is removed before acting, so one trigger gives exactly one action even if a
            // later step returns early.
            player.m_20137_("un_origin.tk_force_trigger");
            if (player.m_6144_()) {
                // Sneaking: release the current levitation, or start one.
                if (pd.m_128451_("tk_lev_left") > 0) {
                    pd.m_128405_("tk_lev_left", 0);
                    if (level.m_6815_(pd.m_128451_("tk_lev_id")) instanceof FallingBlockEntity hb) hb.m_20242_(false);
                    player.m_5661_(Component.m_237113_("§7Levitation released"), true);
                } else {
                    // Try an entity first (live ray), then a block under crosshair
                    LivingEntity t = rayTarget(player, 14.0 + lvl);
                    if (t != null) {
                        pd.m_128405_("tk_lev_id", t.m_19879_());
                        // Living levitation lasts 120 + 8 ticks per level, so level 5 gives 160
                        // ticks, 8 seconds.
                        pd.m_128405_("tk_lev_left", 120 + (int)(lvl * 8));
                        player.m_5661_(Component.m_237113_("§d⚙ Levitating target"), true);
                    } else {
                        Vec3 eye = player.m_146892_();
                        Vec3 look = player.m_20154_();
                        // The block ray is 12 blocks plus the level, uses outline shapes and
                        // ignores fluids.
                        Vec3 end = eye.m_82549_(look.m_82490_(12.0 + lvl));
                        BlockHitResult bhr = level.m_45547_(new ClipContext(eye, end,
                                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
                        if (bhr.m_6662_() == HitResult.Type.BLOCK) {
                            BlockPos bp = bhr.m_82425_();
                            BlockState state = level.m_8055_(bp);
                            float hard = state.m_60800_(level, bp);
                            // A block is refused when its hardness value is negative or at least
                            // 50, or when any of the other checks on the state or on the block
                            // position at bp fails.
                            if (hard < 0 || hard >= 50.0f || state.m_60795_()
                                    || !state.m_60819_().m_76178_()
                                    || level.m_7702_(bp) != null) {
                                player.m_5661_(Component.m_237113_("§cThat block cannot be lifted."), true);
                            } else {
                            // Turns the block at bp into a falling-block entity, which then
                            // becomes the held object.
                            FallingBlockEntity fb = FallingBlockEntity.m_201971_(level, bp, state);
                            // Holds the block in place with no motion and no falling damage, and
                            // marks it "tk_held" in its own persistent data.
                            fb.m_20242_(true);
                            fb.f_31942_ = 1;
                            fb.m_20256_(Vec3.f_82478_);
                            fb.m_149656_(0.0f, 0);
                            fb.getPersistentData().m_128379_("tk_held", true);
                            pd.m_128405_("tk_lev_id", fb.m_19879_());
                            // Blocks last far longer than living targets: 400 + 20 ticks per
                            // level, so level 5 gives 500 ticks.
                            pd.m_128405_("tk_lev_left", 400 + (int)(lvl * 20));
                            level.m_5594_(null, bp, SoundEvents.f_11887_,
                                    SoundSource.PLAYERS, 0.5f, 1.5f);
                            player.m_5661_(Component.m_237113_("§d⚙ Levitating block"), true);
                            }
                        } else {
                            player.m_5661_(Component.m_237113_("§cNo target in reach."), true);
                        }
                    }
                }
            } else {
                // Not sneaking: throw the aimed entity along the look
                // direction with damage, or else the aimed block.
                LivingEntity t = rayTarget(player, 14.0 + lvl);
                Vec3 look = player.m_20154_();
                if (t != null) {
                    push(t, new Vec3(look.f_82479_ * (1.6 + lvl * 0.12),
                            0.5 + look.f_82480_ * 1.4,
                            look.f_82481_ * (1.6 + lvl * 0.12)));
                    t.m_6469_(level.m_269111_().m_269075_(player), 4.0f + lvl * 0.5f);
                    level.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(),
                            12, 0.4, 0.5, 0.4, 0.1);
                } else {
                    // No entity aimed at: hurl the block the look ray hits.
                    Vec3 eye = player.m_146892_();
                    // Uses the same 12 + level reach and the same block checks as lifting. The
                    // direct throw is softer than releasing a held block: 1.2 + 0.1 per level
                    // against 2.0 + 0.15.
                    Vec3 end = eye.m_82549_(look.m_82490_(12.0 + lvl));
                    BlockHitResult bhr = level.m_45547_(new ClipContext(eye, end,
                            ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
                    if (bhr.m_6662_() == HitResult.Type.BLOCK) {
                        BlockPos bp = bhr.m_82425_();
                        BlockState state = level.m_8055_(bp);
                        float hard = state.m_60800_(level, bp);
                        if (hard < 0 || hard >= 50.0f || state.m_60795_()
                                || !state.m_60819_().m_76178_()
                                || level.m_7702_(bp) != null) {
                            player.m_5661_(Component.m_237113_("§cThat cannot be moved."), true);
                        } else {
                            FallingBlockEntity fb = FallingBlockEntity.m_201971_(level, bp, state);
                            fb.m_20334_(look.f_82479_ * (1.2 + lvl * 0.10), 0.55 + look.f_82480_ * 1.0,
                                    look.f_82481_ * (1.2 + lvl * 0.10));
                            // Thrown blocks hurt entities with the same formula as hurled held
                            // blocks.
                            fb.m_149656_(2.0f + lvl * 0.3f, 20);
                            level.m_8767_(ParticleTypes.f_123797_, bp.m_123341_() + 0.5,
                                    bp.m_123342_() + 0.5, bp.m_123343_() + 0.5, 14, 0.3, 0.3, 0.3, 0.12);
                            player.m_5661_(Component.m_237113_("§d⚙ Block hurled"), true);
                        }
                    } else {
                        player.m_5661_(Component.m_237113_("§cNothing to throw."), true);
                    }
                }
            }
        }

        // Orbit toggle.
        if (player.m_19880_().contains("un_origin.tk_orbit_trigger")) {
            // Each trigger flips the "un_origin.tk.orbit" tag, and the orbit section later in this
            // tick reacts to the new state.
            player.m_20137_("un_origin.tk_orbit_trigger");
            if (player.m_19880_().contains("un_origin.tk.orbit")) {
                player.m_20137_("un_origin.tk.orbit");
                player.m_5661_(Component.m_237113_("§7Orbit collapses"), true);
            } else {
                player.m_20049_("un_origin.tk.orbit");
                player.m_5661_(Component.m_237113_("§d⚙ Telekinetic orbit"), true);
            }
        }

        // Dominion: the first press tags every living entity within 20 blocks;
        // pressing again slams them down, sneak-pressing expels them. Left
        // unresolved for 60 ticks, it slams on its own.
        if (player.m_19880_().contains("un_origin.tk_dominion_trigger")) {
            // A press while dominion is running resolves it, and sneak picks expel over slam.
            // Otherwise a press is refused while the cooldown runs, or starts a new dominion.
            player.m_20137_("un_origin.tk_dominion_trigger");
            if (pd.m_128451_("tk_dom_left") > 0) {
                // Sneak-trigger expels; normal trigger slams.
                resolveDominion(player, level, lvl, player.m_6144_());
            } else if (now < pd.m_128454_("tk_dom_cd")) {
                // Remaining ticks are divided by 20 and truncated, so 39 ticks left shows as 1 s.
                long left = (pd.m_128454_("tk_dom_cd") - now) / 20;
                player.m_5661_(Component.m_237113_(
                        "§cDominion recharging (" + left + "s)"), true);
            } else {
                int caught = 0;
                // The tag includes the caster's UUID, so dominions from different players never
                // pick up or release each other's entities.
                String tag = "un_origin.tkdom." + player.m_20148_();
                // Catches every other living, alive entity in the player's box grown by 20 blocks,
                // which is a box, not a sphere.
                for (LivingEntity le : level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(20.0),
                        candidate -> candidate != player && candidate.m_6084_())) {
                    le.m_20049_(tag);
                    caught++;
                }
                // When nothing is caught, neither the countdown nor the cooldown starts, so the
                // player can try again at once.
                if (caught == 0) {
                    player.m_5661_(Component.m_237113_("§cNothing to dominate here."), true);
                } else {
                    // 60 ticks of hold, after which the dominion section below resolves it as a
                    // slam.
                    pd.m_128405_("tk_dom_left", 60);
                    player.m_5661_(Component.m_237113_(
                            "§d⬆ ABSOLUTE DOMINION §7- press again to slam, sneak-press to expel"), true);
                    level.m_5594_(null, player.m_20183_(),
                            SoundEvents.f_215772_, SoundSource.PLAYERS, 1.2f, 0.6f);
                }
            }
        }

        // Pressure hold on the locked target
        if (pd.m_128451_("tk_press_left") > 0) {
            Entity pt = level.m_6815_(pd.m_128451_("tk_press_id"));
            // The hold continues only while the target lives, stays within 26 blocks and aura
            // remains. Otherwise the counter is cleared at once.
            if (pt instanceof LivingEntity pl && pl.m_6084_() && pl.m_20270_(player) <= 26.0f && auraOf(player) > 0) {
                pd.m_128405_("tk_press_left", pd.m_128451_("tk_press_left") - 1);
                // Pushes the target down at 0.18 each tick, replacing its motion.
                push(pl, new Vec3(0, -0.18, 0));
                if (now % 20 == 0) {
                    // Once a second it deals 1.5 + 0.15 per level damage and costs one aura.
                    pl.m_6469_(level.m_269111_().m_269425_(), 1.5f + lvl * 0.15f);
                    drainAura(player, 1);
                    level.m_8767_(ParticleTypes.f_123762_, pl.m_20185_(), pl.m_20186_() + 0.2, pl.m_20189_(),
                            6, 0.3, 0.1, 0.3, 0.01);
                }
            } else {
                pd.m_128405_("tk_press_left", 0);
            }
        }

        // ── levitation hold: pull the held block or living target toward a
        // point 5 blocks ahead of the eyes ──────────────────────────────────
        int levLeft = pd.m_128451_("tk_lev_left");
        if (levLeft > 0) {
            Entity base = level.m_6815_(pd.m_128451_("tk_lev_id"));
            // A held block must still be alive, within 26 blocks and backed by aura to keep
            // following.
            if (base instanceof FallingBlockEntity fb && fb.m_6084_()) {
                if (fb.m_20270_(player) <= 26.0f && auraOf(player) > 0) {
                    pd.m_128405_("tk_lev_left", levLeft - 1);
                    // The hold point is 5 blocks ahead of the eyes, and blocks aim 0.5 lower.
                    Vec3 hold = player.m_146892_()
                            .m_82549_(player.m_20154_().m_82490_(5.0));
                    Vec3 tgt = new Vec3(hold.f_82479_, hold.f_82480_ - 0.5, hold.f_82481_);
                    // The hold flag stays on except on the final tick, so when the counter runs
                    // out the block is released.
                    fb.m_20242_(levLeft > 1);
                    fb.f_31942_ = 1;
                    // The velocity is 0.6 of the remaining offset each tick: a block 2 blocks off
                    // moves 1.2 toward the point.
                    fb.m_20256_(tgt.m_82546_(fb.m_20182_()).m_82490_(0.6));
                    // Blocks cost one aura every 6 ticks, living targets one every 20.
                    if (now % 6 == 0) drainAura(player, 1);
                    level.m_8767_(auraDust(player, 0x9648C8), fb.m_20185_(), fb.m_20186_() + 0.5, fb.m_20189_(), 2, 0.2, 0.2, 0.2, 0.0);
                } else {
                    // Losing range or aura drops the block and ends the levitation.
                    pd.m_128405_("tk_lev_left", 0);
                    fb.m_20242_(false);
                }
            } else if (base instanceof LivingEntity lt && lt.m_6084_()
                    && lt.m_20270_(player) <= 26.0f && auraOf(player) > 0) {
                pd.m_128405_("tk_lev_left", levLeft - 1);
                Vec3 hold = player.m_146892_().m_82549_(player.m_20154_().m_82490_(5.0));
                // Aims the entity's vertical midpoint at the hold point with 0.3 of the gap,
                // capped at length 1.2. A gap of 10 would give 3, cut to 1.2.
                Vec3 vel = hold.m_82546_(lt.m_20182_().m_82520_(0, lt.m_20206_() / 2.0, 0)).m_82490_(0.3);
                if (vel.m_82553_() > 1.2) vel = vel.m_82541_().m_82490_(1.2);
                push(lt, vel);
                // Reset to 0 on every held tick, as the dominion hold also does.
                lt.f_19789_ = 0;
                if (now % 20 == 0) drainAura(player, 1);
                if (now % 4 == 0)
                    level.m_8767_(auraDust(player, 0x9648C8), lt.m_20185_(), lt.m_20186_() + 1, lt.m_20189_(), 2, 0.3, 0.4, 0.3, 0);
            } else {
                // A dead, missing, distant or unpaid target simply ends the levitation.
                pd.m_128405_("tk_lev_left", 0);
            }
        }

        // ── crushing field ────────────────────────────────────────────────────
        long fexp = pd.m_128454_("tk_field_exp");
        if (fexp > now) {
            Vec3 c = new Vec3(pd.m_128459_("tk_field_x"),
                    pd.m_128459_("tk_field_y"), pd.m_128459_("tk_field_z"));
            float r = pd.m_128457_("tk_field_r");
            // particle ring on the field's edge
            if (now % 5 == 0) {
                for (int i = 0; i < 6; i++) {
                    // Six particles at random angles on the edge circle every 5 ticks.
                    double ang = player.m_217043_().m_188500_() * Math.PI * 2;
                    level.m_8767_(ParticleTypes.f_123762_,
                            c.f_82479_ + Math.cos(ang) * r, c.f_82480_ + 0.3, c.f_82481_ + Math.sin(ang) * r, 1, 0, 0.1, 0, 0);
                }
            }
            // The box spans the radius sideways and from 4 below to 5 above the centre. The filter
            // then keeps only entities within r of the centre in 3D, excluding the box's corners.
            for (LivingEntity le : level.m_6443_(LivingEntity.class,
                    new AABB(c.f_82479_ - r, c.f_82480_ - 4, c.f_82481_ - r, c.f_82479_ + r, c.f_82480_ + 5, c.f_82481_ + r),
                    en -> en != player && en.m_6084_()
                            && en.m_20182_().m_82554_(c) <= r)) {
                // short effects, damped upward motion and periodic damage
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, false));
                le.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 30, 1, false, false));
                Vec3 dm = le.m_20184_();
                // Upward speed above 0.1 is cut to a quarter, so jumping or being launched inside
                // the field is damped.
                if (dm.f_82480_ > 0.1) push(le, new Vec3(dm.f_82479_, dm.f_82480_ * 0.25, dm.f_82481_));
                // Damage is 1 + 0.1 per level every 2 seconds.
                if (now % 40 == 0) le.m_6469_(level.m_269111_().m_269425_(), 1.0f + lvl * 0.1f);
            }
        }

        // ── orbit ─────────────────────────────────────────────────────────────
        boolean orbit = player.m_19880_().contains("un_origin.tk.orbit");
        // Keeps the orbit's knockback bonus in step with the tag every tick, including right after
        // the toggle above.
        ensure(player.m_21051_(Attributes.f_22278_), TK_ORBIT_KB, "tk_orbit_kb", 0.3, orbit);

        if (orbit) {
            // drain 1 aura every 2 s; collapses when aura runs out
            if (now % 40 == 0) {
                drainAura(player, 1);
                if (auraOf(player) <= 0) {
                    player.m_20137_("un_origin.tk.orbit");
                    player.m_5661_(Component.m_237113_("§7Your orbit collapses..."), true);
                }
            }
            // orbiting particle ring
            if (now % 2 == 0) {
                // The ring turns 0.22 radians per tick. Eight points sit π/4 apart on alternating
                // radii 1.7 and 2.2 and bob up and down with a sine.
                double base3 = now * (0.22);
                for (int i = 0; i < 8; i++) {
                    double a = base3 + i * (Math.PI / 4);
                    double rr = 1.7 + (i % 2) * 0.5;
                    level.m_8767_(auraDust(player, 0x9648C8),
                            player.m_20185_() + Math.cos(a) * rr, player.m_20186_() + 0.8 + Math.sin(a * 0.7) * 0.5,
                            player.m_20189_() + Math.sin(a) * rr, 1, 0, 0, 0, 0);
                }
            }
            // destroy nearby projectiles not owned by the player + hit and shove close entities
            for (var pr : level.m_6443_(Projectile.class, player.m_20191_().m_82400_(3.0), pr -> pr.m_19749_() != player && pr.m_6084_())) {
                level.m_8767_(ParticleTypes.f_123797_, pr.m_20185_(), pr.m_20186_(), pr.m_20189_(), 8, 0.2, 0.2, 0.2, 0.15);
                pr.m_146870_();
            }
            // Once a second every other living entity within 2.2 blocks takes 2 + 0.3 per level
            // damage and is shoved 0.6 outward and 0.25 up.
            if (now % 20 == 0) {
                for (LivingEntity le : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(2.2),
                        candidate -> candidate != player && candidate.m_6084_())) {
                    le.m_6469_(level.m_269111_().m_269075_(player), 2.0f + lvl * 0.3f);
                    Vec3 away = le.m_20182_().m_82546_(player.m_20182_()).m_82541_();
                    push(le, new Vec3(away.f_82479_ * 0.6, 0.25, away.f_82481_ * 0.6));
                }
            }
        }

        // ── Dominion: hold tagged entities at a latched height ────────────────
        int dom = pd.m_128451_("tk_dom_left");
        if (dom > 0) {
            pd.m_128405_("tk_dom_left", dom - 1);
            String tag = "un_origin.tkdom." + player.m_20148_();
            // Searches 28 blocks, wider than the 20 used for catching, so held entities that drift
            // a little are still held.
            for (LivingEntity le : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(28.0),
                    candidate -> candidate.m_19880_().contains(tag) && candidate.m_6084_())) {
                // Zero means no height has been latched yet, and resolveDominion writes 0 back
                // when it ends.
                double targetY = le.getPersistentData().m_128459_("tk_dom_y");
                if (targetY == 0) { // latch a height 2.5 above the current position
                    targetY = le.m_20186_() + 2.5;
                    le.getPersistentData().m_128347_("tk_dom_y", targetY);
                }
                // Vertical speed is a quarter of the remaining gap, so 2.5 blocks below moves up
                // at 0.625 and the entity settles at the latched height.
                push(le, new Vec3(0, (targetY - le.m_20186_()) * 0.25, 0));
                le.f_19789_ = 0;
            }
            // An unresolved dominion ends in a slam, never an expel.
            if (dom - 1 == 0) resolveDominion(player, level, lvl, false);
        }
    }

    /** Ends dominion: slams the tagged entities down or expels them away,
     *  damages nearby barriers owned by others and starts the cooldown. */
    private static void resolveDominion(ServerPlayer player, ServerLevel level,
                                        float lvl, boolean expel) {
        // Zeroes the countdown first, so the tick loop does not resolve a second time, then sets a
        // 520-tick cooldown, which is 26 seconds.
        CompoundTag pd = player.getPersistentData();
        pd.m_128405_("tk_dom_left", 0);
        pd.m_128356_("tk_dom_cd", level.m_46467_() + 520);   // ~26 s
        String tag = "un_origin.tkdom." + player.m_20148_();
        // Looks 30 blocks out and also takes dead entities, so their tag and latched height are
        // cleared before the alive check skips them.
        for (LivingEntity le : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(30.0),
                e -> e.m_19880_().contains(tag))) {
            le.m_20137_(tag);
            le.getPersistentData().m_128347_("tk_dom_y", 0);
            if (!le.m_6084_()) continue;
            if (expel) {
                // Expel shoves 2.4 outward and 0.4 up, with 4 + 0.6 per level damage, so level 5
                // deals 7.
                Vec3 away = le.m_20182_().m_82546_(player.m_20182_()).m_82541_();
                push(le, new Vec3(away.f_82479_ * 2.4, 0.4, away.f_82481_ * 2.4));
                le.m_6469_(level.m_269111_().m_269075_(player), 4.0f + lvl * 0.6f);
            } else {
                // Slam drives down at 2.8 with 8 + 1.2 per level damage, so level 5 deals 14. It
                // also adds a 60-tick effect of the same type and amplifier that the field uses
                // first.
                push(le, new Vec3(0, -2.8, 0));
                le.m_6469_(level.m_269111_().m_269075_(player), 8.0f + lvl * 1.2f);
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2, false, true));
            }
        }
        // damage nearby barriers owned by others
        for (BarrierEntity b : level.m_6443_(BarrierEntity.class,
                player.m_20191_().m_82400_(22.0),
                e -> e.m_6084_() && !player.m_20148_().equals(e.getOwnerId())))
            b.m_6469_(level.m_269111_().m_269075_(player), 12.0f + lvl);

        level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                6, 6.0, 2.0, 6.0, 0.0);
        // The same sound plays for both endings, higher-pitched (1.3) for expel and lower (0.8)
        // for slam.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
                SoundSource.PLAYERS, 1.2f, expel ? 1.3f : 0.8f);
        player.m_5661_(Component.m_237113_(expel
                ? "§d⬆ Violent Expulsion" : "§d⬇ Cataclysm Slam"), true);
    }

}
