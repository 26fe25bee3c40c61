/*
 * Runs a player's barrier abilities on the server each tick. One-shot trigger tags on the player
 * deploy, recall, resize or ram with BarrierEntity shells, and a 40-tick upkeep drains aura for
 * every barrier still up. Scoreboard helpers read power level and aura. The player's persistent
 * data holds slot locks, last tick's active flag and the ram countdown. Barriers are found by
 * matching their owner UUID inside a box around the player. Separate handlers let a barrier take
 * hits aimed at whoever is inside it, and dissipate a player's barriers when the player dies.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.BarrierEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BarrierEvents {

    /**
     * Reads the power_level score for the player's name, divides it by ten and clamps the result
     * to 1–10; a missing objective gives 1. Example: score 35 gives 3.5, score 0 gives 1, and
     * score 250 gives 10.
     */
    private static float levelOf(ServerPlayer player) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("power_level");
        if (o == null) return 1f;
        float lvl = sb.m_83471_(player.m_7755_().getString(), o).m_83400_() / 10f;
        return Math.max(1f, Math.min(10f, lvl));
    }

    /**
     * Returns the integer after "un_origin.sp_<key>." from the first tag that parses, skips tags
     * with a non-numeric suffix, and returns 0 if no tag matches. Example: the tag
     * un_origin.sp_defense.25 with key "defense" returns 25.
     */
    private static int statTenths(ServerPlayer player, String key) {
        String prefix = "un_origin.sp_" + key + ".";
        for (String tag : player.m_19880_()) {
            if (tag.startsWith(prefix)) {
                try { return Integer.parseInt(tag.substring(prefix.length())); }
                catch (NumberFormatException ignored) {}
            }
        }
        return 0;
    }

    /**
     * Lowers the aura score, floored at zero; does nothing if the objective is absent.
     */
    private static void drainAura(ServerPlayer player, int amount) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        sc.m_83402_(Math.max(0, sc.m_83400_() - amount));
    }

    /**
     * A missing objective reads as 0, so the upkeep check below would dissipate every owned
     * barrier.
     */
    private static int auraOf(ServerPlayer player) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /**
     * Raises the aura score, capped at 100; does nothing if the objective is absent.
     */
    private static void addAura(ServerPlayer player, int amount) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_("un_origin.aura");
        if (o == null) return;
        Score sc = sb.m_83471_(player.m_7755_().getString(), o);
        sc.m_83402_(Math.min(100, sc.m_83400_() + amount));
    }

    /**
     * Returns live barriers whose owner UUID matches, searched in the player's bounding box grown
     * by range blocks on every side; sanctuaries and ram shields count as long as the owner
     * matches.
     */
    private static List<BarrierEntity> ownedBarriers(ServerPlayer player, double range) {
        return player.m_284548_().m_6443_(BarrierEntity.class,
                player.m_20191_().m_82400_(range),
                b -> b.m_6084_() && player.m_20148_().equals(b.getOwnerId()));
    }

    /**
     * Example: level 3.5 and the tag sp_defense.25 give 40 + 35 + 2.5 × 4 = 85.
     */
    private static float maxHpFor(ServerPlayer player) {
        return 40f + levelOf(player) * 10f + (statTenths(player, "defense") / 10f) * 4f;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of server-side players gets past here, so the body runs once per
        // player per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        // Game time in ticks; it is compared against the stored lock expiries and drives the
        // 40-tick upkeep.
        long now = level.m_46467_();

        // ===== Cleanup tied to the active flag =====
        boolean barrierActive = player.m_19880_().contains("un_origin.active.barrier");
        // The stored flag remembers the last tick's state, so cleanup runs once, on the tick the
        // active tag disappears, rather than on every tick it is absent.
        if (barrierActive) {
            player.getPersistentData().m_128379_("un_origin_barrier_was", true);
        } else if (player.getPersistentData().m_128471_("un_origin_barrier_was")) {
            player.getPersistentData().m_128379_("un_origin_barrier_was", false);
            // Toggle off: everything you created goes (sanctuaries stay).
            for (BarrierEntity b : ownedBarriers(player, 128)) {
                // Non-sanctuary barriers within 128 blocks are removed at once rather than
                // dissipated.
                if (!b.m_19880_().contains("un_origin.sanctuary")) b.m_146870_();
            }
        }

        // ===== Barrier Deploy =====
        if (player.m_19880_().contains("un_origin.barrier_deploy_trigger")) {
            // Removing the tag first makes the trigger one-shot, and every early return below
            // still leaves it consumed.
            player.m_20137_("un_origin.barrier_deploy_trigger");
            // Sneaking picks an external barrier; otherwise the player gets a self-barrier at
            // their feet.
            boolean external = player.m_6144_();
            List<BarrierEntity> owned = ownedBarriers(player, 64);

            // A tap on an existing barrier you're looking at recalls it instead of deploying.
            Vec3 eye0 = player.m_146892_();
            Vec3 dir0 = player.m_20154_();
            // Projects the eye-to-centre vector onto the look direction: along is the distance
            // down the ray and offAxis the perpendicular miss. Example: size 5 gives r0 = 2.5, so
            // a barrier 20 blocks ahead and 2.8 off the ray is recalled (2.8 < 2.9), while one 30
            // blocks ahead is skipped.
            for (BarrierEntity b : owned) {
                float r0 = b.getSize() / 2f;
                Vec3 c0 = new Vec3(b.m_20185_(), b.m_20186_() + r0, b.m_20189_());
                Vec3 toB = c0.m_82546_(eye0);
                double along = toB.m_82526_(dir0);
                if (along < 0 || along > 28) continue;
                double offAxis = toB.m_82546_(dir0.m_82490_(along)).m_82553_();
                // Standing inside a barrier recalls it wherever the player aims; only the first
                // match in list order is recalled, and nothing is deployed.
                if ((offAxis < r0 + 0.4) || b.isInside(player)) {
                    b.dissipate();
                    ServerScoreboard sb2 = player.f_8924_.m_129896_();
                    Objective ao2 = sb2.m_83477_("un_origin.aura");
                    if (ao2 != null) {
                        Score sc2 = sb2.m_83471_(player.m_7755_().getString(), ao2);
                        // Recall adds 15 aura, capped at 100, the same way addAura does.
                        sc2.m_83402_(Math.min(100, sc2.m_83400_() + 15));
                    }
                    player.m_5661_(Component.m_237113_("§b◈ Barrier recalled"), true);
                    return;
                }
            }

            Vec3 spawnPos;
            int chosenSlot;
            if (external) {
                // One external barrier per slot; a locked slot can't be recast until its lock expires.
                BarrierEntity slot1 = null;
                BarrierEntity slot2 = null;
                // Self-barriers are ignored here; if two barriers carry the same slot number, the
                // later one in the list is kept.
                for (BarrierEntity b : owned) {
                    if (b.isSelfBarrier()) continue;
                    if (b.getSlot() == 1) slot1 = b;
                    else if (b.getSlot() == 2) slot2 = b;
                }
                // Slot 1 reads the _lock_0 key and slot 2 reads the _lock_1 key; a missing key
                // reads as 0, which leaves the slot unlocked.
                boolean lock1 = now < player.getPersistentData().m_128454_("un_origin_barrier_ext_lock_0");
                boolean lock2 = now < player.getPersistentData().m_128454_("un_origin_barrier_ext_lock_1");

                // Prefer an empty, unlocked slot. If both slots are occupied,
                // replace the oldest unlocked external barrier.
                BarrierEntity toReplace = null;
                // An empty but locked slot is passed over. So with slot 1 empty and locked and
                // slot 2 occupied and unlocked, slot 2's barrier is replaced.
                if (slot1 == null && !lock1) {
                    chosenSlot = 1;
                } else if (slot2 == null && !lock2) {
                    chosenSlot = 2;
                } else {
                    BarrierEntity best = null;
                    int bestSlot = -1;
                    if (slot1 != null && !lock1) { best = slot1; bestSlot = 1; }
                    // When both occupied slots are unlocked, the barrier with the lower entity id
                    // is replaced.
                    if (slot2 != null && !lock2 && (best == null || slot2.m_19879_() < best.m_19879_())) { best = slot2; bestSlot = 2; }
                    if (best == null) {
                        // No slot available: refund the aura and report the wait.
                        addAura(player, 15);
                        long l0 = player.getPersistentData().m_128454_("un_origin_barrier_ext_lock_0");
                        long l1 = player.getPersistentData().m_128454_("un_origin_barrier_ext_lock_1");
                        long soonest = Math.min(lock1 ? l0 : Long.MAX_VALUE, lock2 ? l1 : Long.MAX_VALUE);
                        // Rounds the remaining ticks up to whole seconds, with a minimum of 1.
                        // Example: a lock 45 ticks away gives (45 + 19) / 20 = 3 s. The 30 applies
                        // only when neither lock is running.
                        long secs = soonest == Long.MAX_VALUE ? 30 : Math.max(1, (soonest - now + 19) / 20);
                        player.m_5661_(Component.m_237113_("§cExternal barriers regenerating (" + secs + "s)"), true);
                        return;
                    }
                    chosenSlot = bestSlot;
                    toReplace = best;
                }
                // The replaced barrier is dissipated before its successor spawns in the same slot.
                if (toReplace != null) toReplace.dissipate();

                Vec3 eye = player.m_146892_();
                Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(24.0));
                // Casts a 24-block ray from the eye against block outlines, ignoring fluids. On a
                // miss the hit location is the ray's end, so the barrier forms 24 blocks out in
                // the air.
                HitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
                spawnPos = hit.m_82450_();
            } else {
                // Self-barrier: blocked while its lock is running.
                long selfLock = player.getPersistentData().m_128454_("un_origin_barrier_self_lock");
                if (now < selfLock) {
                    addAura(player, 15);
                    // Uses the same ceiling rounding as the external-lock message.
                    long secs = Math.max(1, (selfLock - now + 19) / 20);
                    player.m_5661_(Component.m_237113_("§cYour barrier is regenerating (" + secs + "s)"), true);
                    return;
                }
                chosenSlot = 0;
                spawnPos = player.m_20182_();
                // The new self-barrier replaces whatever you had up.
                for (BarrierEntity b : owned) {
                    // Every owned self-barrier within 64 blocks is dissipated, not only the first.
                    if (b.isSelfBarrier()) b.dissipate();
                }
            }
            BarrierEntity barrier = new BarrierEntity(ModEntities.BARRIER.get(), level);
            float size = 5f;
            // Lowering the position by half the size puts the sphere centre (position plus radius,
            // as computed for recall) at spawnPos; with size 5 that is 2.5 blocks down.
            barrier.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_ - size / 2.0, spawnPos.f_82481_);
            // The self flag is the opposite of external; max HP comes from maxHpFor.
            barrier.configure(player.m_20148_(), maxHpFor(player), !external, size);
            barrier.setSize(size);
            // Slot 0 marks a self-barrier; external barriers use 1 or 2.
            barrier.setSlot(chosenSlot);
            level.m_7967_(barrier);
            level.m_8767_(ParticleTypes.f_123810_, spawnPos.f_82479_, spawnPos.f_82480_ + 1.2, spawnPos.f_82481_, 14, 0.8, 0.8, 0.8, 0.03);
            player.m_5661_(Component.m_237113_(external ? "§b◈ External barrier deployed" : "§b◈ Barrier deployed"), true);
        }

        // ===== Barrier Growth — resize your barriers =====
        if (player.m_19880_().contains("un_origin.barrier_growth_trigger")) {
            player.m_20137_("un_origin.barrier_growth_trigger");
            // Sneaking shrinks every owned barrier within 64 blocks by 0.75; otherwise they grow
            // by 0.75.
            boolean shrink = player.m_6144_();
            List<BarrierEntity> owned = ownedBarriers(player, 64);
            if (owned.isEmpty()) {
                player.m_5661_(Component.m_237113_("§cNo active barriers."), true);
            } else {
                for (BarrierEntity b : owned) {
                    float before = b.getSize();
                    b.setSize(before + (shrink ? -0.75f : 0.75f));
                    if (shrink && b.m_9236_() instanceof ServerLevel sl) {
                        // Contracting walls crush anything caught within.
                        float r = b.getSize() / 2f;
                        Vec3 center = new Vec3(b.m_20185_(), b.m_20186_() + r, b.m_20189_());
                        // Example: level 4 gives 4 + 2 = 6 crush damage.
                        float crushDmg = 4f + levelOf(player) * 0.5f;
                        List<LivingEntity> caught = sl.m_6443_(LivingEntity.class,
                                b.m_20191_().m_82400_(1.0),
                                e -> e.m_6084_() && !e.m_20148_().equals(player.m_20148_()));
                        for (LivingEntity le : caught) {
                            Vec3 lc = new Vec3(le.m_20185_(), le.m_20186_() + le.m_20206_() / 2.0, le.m_20189_());
                            // Measures from the entity's mid-height to the barrier centre and
                            // strikes anything within radius + 0.5, also applying Slowness
                            // amplifier 2 (level III) for 30 ticks.
                            if (lc.m_82554_(center) < r + 0.5f) {
                                le.m_6469_(sl.m_269111_().m_269425_(), crushDmg);
                                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, true));
                            }
                        }
                        sl.m_8767_(ParticleTypes.f_123797_, b.m_20185_(), b.m_20186_() + r, b.m_20189_(), 20, r * 0.5, r * 0.5, r * 0.5, 0.2);
                    }
                }
                player.m_5661_(Component.m_237113_(shrink
                        ? "§b▼ Barriers contract, crushing those within" : "§b▲ Barriers expand"), true);
            }
        }

        // ===== Barrier Ram =====
        if (player.m_19880_().contains("un_origin.barrier_ram_trigger")) {
            player.m_20137_("un_origin.barrier_ram_trigger");
            levelOf(player);
            // Velocity: forward or vertically-forward (full 3D launch)
            Vec3 look = player.m_20154_();
            // Sets the launch velocity: horizontal look scaled by 1.2, vertical by 0.6 but at
            // least 0.15 upward. The motion packet makes the player's client apply the server-side
            // velocity change.
            player.m_20334_(look.f_82479_ * 1.2, Math.max(0.15, look.f_82480_ * 0.6), look.f_82481_ * 1.2);
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));

            // Spawn visual shield 1.6 blocks in front
            Vec3 sp0 = player.m_146892_().m_82549_(look.m_82490_(1.6));
            BarrierEntity shield = new BarrierEntity(ModEntities.BARRIER.get(), level);
            shield.m_6034_(sp0.f_82479_, sp0.f_82480_ - 1.0, sp0.f_82481_);
            // Creates a separate 2.2-size external barrier with 20 HP. It is tagged ram_shield so
            // the countdown can find it, and its owner is set, so upkeep and death cleanup include
            // it.
            shield.configure(player.m_20148_(), 20f, false, 2.2f);
            shield.m_20049_("un_origin.ram_shield");
            level.m_7967_(shield);

            // Track ticks remaining
            player.getPersistentData().m_128405_("un_origin_ram_ticks", 10);
            level.m_8767_(ParticleTypes.f_175821_, sp0.f_82479_, sp0.f_82480_, sp0.f_82481_, 18, 0.8, 0.8, 0.8, 0.2);
            player.m_5661_(Component.m_237113_("§b❈ Barrier Ram!"), true);
        }

        if (player.getPersistentData().m_128451_("un_origin_ram_ticks") > 0) {
            // The stored counter drops by one, but the value from before the decrement drives the
            // push check.
            int rt = player.getPersistentData().m_128451_("un_origin_ram_ticks");
            player.getPersistentData().m_128405_("un_origin_ram_ticks", rt - 1);

            float lvl = levelOf(player);
            // Example: level 10 gives 6 + 7 = 13 damage per hit.
            float dmg = 6f + lvl * 0.7f;

            // Keep pushing forward during the first ticks
            Vec3 look = player.m_20154_();
            // Pushes while the counter is 10 to 7, the first four ticks including the trigger
            // tick. This swaps the 1.2 horizontal launch for 1.1 and keeps the current vertical
            // speed.
            if (rt > 6) {
                player.m_20334_(look.f_82479_ * 1.1, player.m_20184_().f_82480_, look.f_82481_ * 1.1);
                player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
            }

            // Move visual shield to follow player
            Vec3 sh = player.m_146892_().m_82549_(look.m_82490_(1.6));
            // Only this player's ram shields within 6 blocks are moved, 1.6 blocks ahead of the
            // eyes and one block lower, each tick.
            for (BarrierEntity b : level.m_6443_(BarrierEntity.class,
                    player.m_20191_().m_82400_(6),
                    e -> e.m_6084_() && e.m_19880_().contains("un_origin.ram_shield") && player.m_20148_().equals(e.getOwnerId()))) {
                b.m_6034_(sh.f_82479_, sh.f_82480_ - 1.0, sh.f_82481_);
            }

            // Damage + launch targets in front
            Vec3 c = player.m_20182_().m_82549_(look.m_82490_(2.2));
            // The box is 3.6 wide and spans from 0.5 below to 2.2 above a point 2.2 blocks ahead
            // of the feet.
            AABB box = new AABB(c.f_82479_ - 1.8, c.f_82480_ - 0.5, c.f_82481_ - 1.8, c.f_82479_ + 1.8, c.f_82480_ + 2.2, c.f_82481_ + 1.8);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                    e -> e != player && e.m_6084_() && e.f_20916_ == 0);
            for (LivingEntity le : targets) {
                le.m_6469_(level.m_269111_().m_269075_(player), dmg);
                // Knockback replaces the target's velocity; only player targets get the motion
                // packet.
                le.m_20334_(look.f_82479_ * 0.9, 0.35, look.f_82481_ * 0.9);
                if (le instanceof ServerPlayer sp) sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(le));
            }
            // After the tick that brings the counter to zero, the shield is dissipated.
            if (player.getPersistentData().m_128451_("un_origin_ram_ticks") <= 0) {
                // Dissipate shield visual
                for (BarrierEntity b : level.m_6443_(BarrierEntity.class,
                        player.m_20191_().m_82400_(6),
                        e -> e.m_6084_() && e.m_19880_().contains("un_origin.ram_shield") && player.m_20148_().equals(e.getOwnerId()))) {
                    b.dissipate();
                }
            }
        }

        // ===== Upkeep: your barriers collectively bleed aura over time =====
        if (now % 40 == 0) {
            int count = ownedBarriers(player, 128).size();
            if (count > 0) {
                drainAura(player, count);
                if (auraOf(player) <= 0) {
                    for (BarrierEntity b : ownedBarriers(player, 128)) b.dissipate();
                    player.m_5661_(Component.m_237113_("§7Your barriers dissipate..."), true);
                }
            }
        }
    }

    // ===== Barriers shield whoever is inside from attackers outside =====
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) return;
        // Shells are live barriers within 8 blocks, from any owner, that report the victim inside.
        List<BarrierEntity> shells = victim.m_9236_().m_6443_(BarrierEntity.class,
                victim.m_20191_().m_82400_(8.0), b -> b.m_6084_() && b.isInside(victim));
        if (shells.isEmpty()) return;
        DamageSource source = event.getSource();
        Entity attacker = source.m_7639_();
        // Self-inflicted damage and sourceless damage outside the tag pass through unchanged.
        if (attacker == null || attacker == victim) {
            // Sourceless damage of the tagged kind is cancelled for anyone inside.
            if (attacker == null && source.m_269533_(DamageTypeTags.f_268745_)) {
                event.setCanceled(true);
                // The cancelled hit also puts out any fire on the victim.
                victim.m_20095_();
            }
            return;
        }
        // The attack goes through if the attacker is inside any shell or owns any of them.
        for (BarrierEntity s : shells) {
            if (s.isInside(attacker) || attacker.m_20148_().equals(s.getOwnerId())) return;
        }
        // Foreign attacker strikes a caged target: the barrier takes the hit instead.
        event.setCanceled(true);
        // The first shell in the list takes the full amount with the original damage source.
        shells.get(0).m_6469_(source, event.getAmount());
    }

    // Your barriers don't survive you.
    @SubscribeEvent
    public static void onOwnerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Every owned barrier within 128 blocks of where the player died is dissipated,
        // sanctuaries included.
        for (BarrierEntity b : player.m_284548_().m_6443_(BarrierEntity.class,
                player.m_20191_().m_82400_(128), e -> e.m_6084_() && player.m_20148_().equals(e.getOwnerId()))) {
            b.dissipate();
        }
    }

    /** A punch from inside damages the barrier, unless someone else is inside it. */
    public static void punchFromInside(ServerPlayer player) {
        // Acts on the first barrier whose centre is within its radius of the player's mid-body;
        // barriers later in the list are not checked.
        for (BarrierEntity b : player.m_284548_().m_6443_(BarrierEntity.class,
                player.m_20191_().m_82400_(8.0), Entity::m_6084_)) {
            float r = b.getSize() / 2f;
            Vec3 center = new Vec3(b.m_20185_(), b.m_20186_() + r, b.m_20189_());
            Vec3 pc = new Vec3(player.m_20185_(), player.m_20186_() + player.m_20206_() / 2.0, player.m_20189_());
            if (pc.m_82554_(center) < r) {
                boolean occupantPresent = !player.m_284548_().m_6443_(LivingEntity.class,
                        b.m_20191_().m_82400_(1.0), le -> le != player && le.m_6084_() && b.isInside(le)).isEmpty();
                // Another living entity inside the barrier cancels the punch entirely.
                if (occupantPresent) return;
                // Damage equals the player's attack damage attribute, with a minimum of 1.
                float dmg = (float) player.m_21133_(Attributes.f_22281_);
                b.m_6469_(player.m_284548_().m_269111_().m_269075_(player), Math.max(1, dmg));
                return;
            }
        }
    }
}
