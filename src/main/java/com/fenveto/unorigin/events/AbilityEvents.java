/*
 * Runs server-side player abilities that are requested by adding tags to a player, handling each
 * request on the tick it appears and then removing the tag. Per-player state lives in static maps
 * keyed by the UUID string. noFallDamage marks players whose fall damage onFall cancels, and
 * propulsionTimer bounds that window after a dash. The smash maps track a two-phase kick: rise,
 * then a locked-direction dive that ends in one impact. That impact can come from either the
 * tick's landing check or the fall event, and smashAoeTriggered ensures it fires only once.
 * doAoeKnockback is the shared burst, called with different radius, strength and damage.
 */
package com.fenveto.unorigin.events;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AbilityEvents {

    // ===== No-fall-damage table =====
    private static final Set<String> noFallDamage = new HashSet<>();
    private static final Map<String, Integer> propulsionTimer = new HashMap<>();

    // ===== Kick smash state =====
    // phase: 0=rising, 1=launched along the locked look direction
    private static final Map<String, Integer> smashPhase    = new HashMap<>();
    private static final Map<String, Vec3>    smashLookDir   = new HashMap<>();
    private static final Map<String, Integer> smashTimer    = new HashMap<>();
    private static final Map<String, Boolean> smashAoeTriggered = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in both START and END phases, so filtering to START runs this logic
        // once per tick.
        if (event.phase != TickEvent.Phase.START) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Only act on the server level
        Level rawLevel = player.m_9236_();
        if (!(rawLevel instanceof ServerLevel level)) return;

        String uuid = player.m_20149_();
        Set<String> tags = player.m_19880_();

        // ── AoE knockback ──
        if (tags.remove("un_origin.aoe_knockback_trigger")) {
            // Strength 28 gives hMag 14, a horizontal push of 1.12 per unit of direction and a
            // grounded lift of min(0.4 + 0.42, 1.0) = 0.82, with no damage.
            doAoeKnockback(player, level, 12, 28, 0);
        }

        // ── Propulsion ──
        if (tags.remove("un_origin.propulsion_trigger")) {
            Vec3 look = player.m_20154_();
            player.m_20334_(
                    look.f_82479_ * 2.5D,
                    look.f_82480_ * 2.5D,
                    look.f_82481_ * 2.5D
            );
            player.f_19864_ = true;
            // The motion packet makes the player's client, which moves its own player, apply the
            // new velocity.
            player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(player));
            noFallDamage.add(uuid);
            // The timer block below runs on this same tick, so the first value it sees is 99.
            propulsionTimer.put(uuid, 100); // ~5 seconds
        }

        // ── Kick smash: detect punch/kick trigger tags ──
        if (tags.remove("un_origin.punch_smash_trigger")) {
            // Strength 3.5 gives a horizontal push factor of 0.14 and a grounded lift of 0.4525,
            // plus 8 damage.
            doAoeKnockback(player, level, 14, 3.5, 8);
        }
        if (tags.remove("un_origin.kick_smash_trigger")) {
            // Launch upward
            player.m_20334_(0, 1.85D, 0);
            player.f_19864_ = true;
            player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(player));
            smashPhase.put(uuid, 0);
            smashTimer.put(uuid, 0);
            smashLookDir.put(uuid, player.m_20154_());
            smashAoeTriggered.put(uuid, false);
            noFallDamage.add(uuid);
        }

        // ── Kick smash state machine ──
        if (smashPhase.containsKey(uuid)) {
            int phase = smashPhase.get(uuid);
            // merge stores and returns the incremented count, so the first tick of a smash,
            // including the trigger tick itself, sees 1.
            int timer = smashTimer.merge(uuid, 1, Integer::sum);

            if (phase == 0) {
                // Rising — wait for zero y-velocity (apex)
                double vy = player.m_20184_().f_82480_;
                // Checks are skipped for the first five ticks so the 1.85 upward launch is
                // underway before a non-positive vertical speed is read as the apex.
                if (timer > 5 && vy <= 0.0D) {
                    // At apex — lock look direction and jump forward
                    Vec3 look = player.m_20154_();
                    // This replaces the direction captured at the trigger, so the dive follows
                    // where the player looks at the apex.
                    smashLookDir.put(uuid, look);
                    smashPhase.put(uuid, 1);
                    // The timer is reset so the phase-1 limits of 5, 100 and 160 ticks count from
                    // the dive.
                    smashTimer.put(uuid, 0);
                    player.m_20334_(
                            look.f_82479_ * 1.6D,
                            look.f_82480_ * 1.4D,
                            look.f_82481_ * 1.6D
                    );
                    player.f_19864_ = true;
                    player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(player));
                }
            } else if (phase == 1) {
                // Aerial forward jump — keep momentum locked in look direction
                Vec3 look = smashLookDir.get(uuid);
                if (look != null && timer < 100) {
                    Vec3 cur = player.m_20184_();
                    // Blend current motion with the locked look direction
                    player.m_20334_(
                            cur.f_82479_ * 0.5D + look.f_82479_ * 0.85D,
                            cur.f_82480_ * 0.5D + look.f_82480_ * 0.85D,
                            cur.f_82481_ * 0.5D + look.f_82481_ * 0.85D
                    );
                    player.f_19864_ = true;
                    player.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(player));
                }

                // Detect landing
                boolean landed = player.m_20096_() && timer > 5;
                boolean maxTicks = timer >= 100;

                // A missing entry defaults to true, so the impact cannot fire after cleanup.
                if ((landed || maxTicks) && !smashAoeTriggered.getOrDefault(uuid, true)) {
                    smashAoeTriggered.put(uuid, true);
                    triggerKickImpact(player, level);
                    cleanupSmash(uuid);
                }
            }

            // Safety timeout — fully clean up any stuck smash state
            if (timer > 160) {
                cleanupSmash(uuid);
            }
        }

        // ── Propulsion no-fall timer ──
        if (propulsionTimer.containsKey(uuid)) {
            int t = propulsionTimer.get(uuid) - 1;
            // Don't clear while in the first 5 ticks
            boolean safeToCheck = t < 95;
            // Values 99 down to 95 ignore ground contact, so standing on the ground at launch does
            // not end the window at once.
            if (t <= 0 || (safeToCheck && player.m_20096_())) {
                propulsionTimer.remove(uuid);
                noFallDamage.remove(uuid);
            } else {
                propulsionTimer.put(uuid, t);
            }
        }

        // ── Passive: clear no-fall when safely grounded and not mid-ability ──
        if (player.m_20096_()
                && !smashPhase.containsKey(uuid)
                && !propulsionTimer.containsKey(uuid)) {
            noFallDamage.remove(uuid);
        }
    }

    /** Cancel fall damage for flagged players (propulsion, kick smash). */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        String uuid = player.m_20149_();
        if (noFallDamage.contains(uuid)) {
            event.setCanceled(true);
        }
        // Landing from kick smash aerial phase also triggers impact (if not yet done via tick)
        if (smashPhase.containsKey(uuid) && smashPhase.get(uuid) == 1) {
            event.setCanceled(true);
            // Trigger impact on fall-trigger too (belt + suspenders)
            if (!smashAoeTriggered.getOrDefault(uuid, true)) {
                smashAoeTriggered.put(uuid, true);
                if (player.m_9236_() instanceof ServerLevel sl) {
                    triggerKickImpact(player, sl);
                }
                cleanupSmash(uuid);
            }
        }
    }

    private static void triggerKickImpact(ServerPlayer player, ServerLevel level) {
        // Strength 3.0 gives a horizontal push factor of 0.12 and a grounded lift of 0.445, plus
        // 10 damage.
        doAoeKnockback(player, level, 8, 3.0, 10); // bonus stomp damage
        // Iconic explosion emitter at impact
        player.f_8924_.m_129892_().m_230957_(
                player.f_8924_.m_129893_().m_81324_().m_81327_(level),
                "particle minecraft:explosion_emitter " +
                player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() +
                " 0 0 0 0 1 normal");
        // Sound
        player.f_8924_.m_129892_().m_230957_(
                player.f_8924_.m_129893_().m_81324_(),
                "execute at " + player.m_7755_().getString() +
                " run playsound minecraft:entity.generic.explode block @a ~ ~ ~ 1.5 0.8");
    }

    /**
     * Leaves noFallDamage alone, so the no-fall flag survives until the passive grounded check
     * clears it.
     */
    private static void cleanupSmash(String uuid) {
        smashPhase.remove(uuid);
        smashTimer.remove(uuid);
        smashLookDir.remove(uuid);
        smashAoeTriggered.remove(uuid);
    }

    /**
     * AoE knockback about the player.
     * Grounded targets get a fixed upward lift; airborne targets are pushed
     * along their vertical offset from the player.
     * Damage > 0 makes it hostile; 0 = pure knockback.
     */
    private static void doAoeKnockback(ServerPlayer player, ServerLevel level,
            double radius, double strength, double damage) {
        // The area is an axis-aligned box grown by radius on every side, so targets near its
        // corners can be farther away than radius.
        AABB aabb = player.m_20191_().m_82400_(radius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, aabb,
                e -> e != player && e.m_6084_());

        Vec3 origin = player.m_20182_();
        for (LivingEntity target : targets) {
            double dx = target.m_20185_() - origin.f_82479_;
            double dy = target.m_20186_() - origin.f_82480_;
            double dz = target.m_20189_() - origin.f_82481_;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A target at exactly the player's position has no direction, so it is skipped to
            // avoid dividing by zero.
            if (dist == 0) continue;

            // Horizontal component — normalised direction × strength
            double hMag = strength / 2.0D;
            // For dx = 3, dz = 4 and dist = 5 with strength 28, hx = 0.6 × 14 × 0.08 = 0.672 and
            // hz = 0.896.
            double hx = (dx / dist) * hMag * 0.08D;
            double hz = (dz / dist) * hMag * 0.08D;

            double vy;
            if (target.m_20096_()) {
                // Standing on ground — fixed lift scaled by strength, capped at 1.0
                vy = Math.min(0.4D + strength * 0.015D, 1.0D);
            } else {
                // In the air — push along the vertical offset
                vy = dy / dist * hMag * 0.12D;
            }

            // The push is added to the target's existing motion rather than replacing it.
            target.m_20334_(
                    target.m_20184_().f_82479_ + hx,
                    target.m_20184_().f_82480_ + vy,
                    target.m_20184_().f_82481_ + hz
            );
            target.f_19864_ = true;

            if (damage > 0) {
                target.m_6469_(level.m_269111_().m_269075_(player), (float) damage);
            }

            // Only players are sent the motion packet, because their clients control their own
            // movement.
            if (target instanceof ServerPlayer sp) {
                sp.f_8906_.m_9829_(
                        new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(target));
            }
        }
    }
}
