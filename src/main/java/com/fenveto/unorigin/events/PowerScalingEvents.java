package com.fenveto.unorigin.events;

import com.fenveto.unorigin.network.UnOriginNetwork;

import java.util.UUID;

import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PowerScalingEvents {

    /**
     * This fixed UUID is the only link to the modifier. add() skips when one with this UUID exists
     * and clear() removes by it. Changing it would leave already-applied modifiers unremovable by
     * this class.
     */
    private static final UUID SCALING_UUID = UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567891");

    /** Baseline stats reached at a full (10) effective stat.
     *  <ul>
     *    <li><b>Defense</b> — armor granted at full Defense: <b>+16 armor</b>.</li>
     *    <li><b>Move speed</b> — bonus at full Speed as a fraction of the vanilla
     *        base (<code>0.1</code>): <b>+60%</b>.</li>
     *  </ul>
     */
    public static final double BASE_DEFENSE_ARMOR = 16.0;
    public static final double BASE_SPEED_MOVE    = 0.6; // +60% over vanilla base

    // ── Listeners (login / respawn / join / tick) ────────────────────────────

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) applyScaling(p);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) applyScaling(p);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Also fires on dimension changes. The client-level check keeps this server-only.
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof ServerPlayer p) applyScaling(p);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;

        // Sync the stat bars to the client once a second.
        if (p.f_19797_ % 20 == 0) UnOriginNetwork.sendToPlayer(p);
        // First application only. After the scaling_applied tag is set, later potential changes
        // are picked up only at login, respawn or join. Logout cleanup removes the tag, so the
        // next session repeats this.
        if (p.f_19797_ % 10 == 0) {
            // Gated on power_level alone, whereas statCurrent also adds temp_level.
            int level = score(p, "power_level");
            if (level > 0) {
                boolean hasPotentials = (score(p, "un_origin.pot_defense")  > 0
                                      || score(p, "un_origin.pot_speed")    > 0
                                      || score(p, "un_origin.pot_power")    > 0
                                      || score(p, "un_origin.pot_trick")    > 0
                                      || score(p, "un_origin.pot_recovery") > 0);
                boolean scalingApplied = p.m_19880_().contains("un_origin.scaling_applied");
                // First application once potentials exist; the tag keeps it from repeating.
                if (hasPotentials && !scalingApplied) {
                    applyScaling(p);
                    p.m_20049_("un_origin.scaling_applied");
                }
            }
        }
    }

    /** Current stat value: <code>(pot ÷ 10) × (level ÷ 100)</code>, where level is
     *  power_level plus temp_level, floored at 0. No multiplier is applied here. */
    public static double statCurrent(ServerPlayer player, String potObjective) {
        int potRaw = score(player, potObjective);
        // pot 80 at level 50 gives 8 × 0.5 = 4.0. pot 100 at level 200 gives 20, which
        // effectiveStat clamps to 10.
        int level = score(player, "power_level") + score(player, "un_origin.temp_level");
        if (level < 0) level = 0;
        if (potRaw <= 0 || level <= 0) return 0.0;
        double potential = potRaw / 10.0;
        return potential * (level / 100.0);
    }

    /** Multiplier from its <code>mult_*</code> objective, +0.2 with the <b>King</b> tag.
     *  0/missing → 1.0; a real value is a percent (100 = 1.00, 80 = 0.80). */
    public static double statMultiplier(ServerPlayer player, String multObjective) {
        int raw = score(player, multObjective);
        // A raw value of 150 gives 1.5, or 1.7 with the King tag. 0 or negative counts as 1.0.
        double base = raw <= 0 ? 1.0 : raw / 100.0;
        if (player.m_19880_().contains("un_origin.king")) base += 0.2;
        return base;
    }

    /** Effective stat for the bars and the actual buffs: {@link #statCurrent} × {@link #statMultiplier},
     *  clamped to 0–10. */
    public static double effectiveStat(ServerPlayer player, String potObjective, String multObjective) {
        // The clamp applies after multiplying, so the multiplier can push a stat up to 10 but
        // never beyond.
        double e = statCurrent(player, potObjective) * statMultiplier(player, multObjective);
        if (e > 10.0) return 10.0;
        if (e < 0.0)  return 0.0;
        return e;
    }

    /**
     * Applies the stat-driven attribute modifiers (armor from Defense, movement speed
     * from Speed). While power_level is 0 or below, only removes existing modifiers.
     */
    public static void applyScaling(ServerPlayer player) {
        // clear() runs first, so only one modifier per attribute is ever live.
        clear(player);
        if (score(player, "power_level") <= 0) {
            return;
        }

        // ── DEFENSE ── armor scales linearly up to BASE_DEFENSE_ARMOR at a full stat.
        double defEff = effectiveStat(player, "un_origin.pot_defense", "un_origin.mult_defense"); // 0.0–10.0
        // Linear, so a Defense of 5 gives 8 armor.
        double armor = BASE_DEFENSE_ARMOR * (defEff / 10.0);
        if (armor > 0) add(player, Attributes.f_22284_, armor);

        // ── SPEED ── bonus is a fraction of the vanilla base move speed.
        double spdEff = effectiveStat(player, "un_origin.pot_speed", "un_origin.mult_speed");
        double VANILLA_BASE_SPEED = 0.1;
        double movePct = BASE_SPEED_MOVE * (spdEff / 10.0);
        // A Speed of 10 adds 0.06 (0.1 × 0.6) as a flat ADDITION, and a Speed of 5 adds 0.03.
        double move = VANILLA_BASE_SPEED * movePct;
        if (move > 0) add(player, Attributes.f_22279_, move);
    }

    /** Linear interpolation — {@code t} 0 → {@code a}, 1 → {@code b}. */
    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }

    private static void add(ServerPlayer p, Attribute attr, double val) {
        AttributeInstance inst = p.m_21051_(attr);
        // Because clear() runs first, this guard only stops a second add of the same UUID on one
        // attribute within a call.
        if (inst != null && inst.m_22111_(SCALING_UUID) == null)
            inst.m_22125_(new AttributeModifier(SCALING_UUID, "un_origin.scaling", val, AttributeModifier.Operation.ADDITION));
    }

    /** Removes every attribute modifier this system owns. Run first so re-application is idempotent. */
    private static void clear(ServerPlayer p) {
        // Clears more attributes than applyScaling adds, so any modifier with this UUID on them is
        // removed too.
        for (Attribute a : new Attribute[]{
                Attributes.f_22284_, Attributes.f_22281_,
                Attributes.f_22279_,
                Attributes.f_22282_,
                Attributes.f_22276_,
                Attributes.f_22278_}) {
            AttributeInstance inst = p.m_21051_(a);
            if (inst != null) inst.m_22120_(SCALING_UUID);
        }
    }

    private static int score(ServerPlayer p, String obj) {
        // A missing objective or any exception reads as 0.
        try {
            ServerScoreboard s = p.f_8924_.m_129896_();
            Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }
}
