/*
 * Copies the mod's config values into the scoreboard objective "un_origin.config" so that
 * scoreboard logic can read them, and reads toggles back through flag. At the END phase of every
 * hundredth server tick, onServerTick looks up the objective, creates it if the lookup gives null,
 * and writes each setting as an integer score under a fixed key. Booleans become 1 or 0, and
 * decimal settings are scaled by 1000 or 10 and rounded. The tick counter is a single static
 * field, so one count is kept for the whole class.
 */
package com.fenveto.unorigin.config;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ConfigBridgeEvents {
    private static final String OBJECTIVE = "un_origin.config";
    /**
     * Counts END-phase ticks only. The post-increment tests the old value, so the first write
     * happens on the very first END tick (timer 0), then at 100, 200, and so on.
     */
    private static int timer = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // START-phase events return before touching timer, so only one of the two tick phases
        // advances the cadence.
        if (event.phase != TickEvent.Phase.END) return;
        if (timer++ % 100 != 0) return;
        MinecraftServer server = event.getServer();
        Scoreboard scoreboard = server.m_129896_();
        Objective obj = scoreboard.m_83477_(OBJECTIVE);
        if (obj == null) {
            // Creating the objective when it is missing lets the first write cycle run on a world
            // that never had it; later cycles reuse the existing objective.
            obj = scoreboard.m_83436_(OBJECTIVE, ObjectiveCriteria.f_83588_, Component.m_237113_(OBJECTIVE), ObjectiveCriteria.RenderType.INTEGER);
        }
        write(scoreboard, obj, "syn_enabled", UnOriginConfig.SYNTHETICS_ENABLED.get() ? 1 : 0);
        // Scores are integers, so decimals are kept as thousandths. For example, the default 0.4
        // is written as 400, and 0.1 for the regen penalty as 100.
        write(scoreboard, obj, "syn_drain_flat_x1000", (int) Math.round(UnOriginConfig.SYN_DRAIN_FLAT_PER_SYN.get() * 1000));
        write(scoreboard, obj, "syn_regen_pen_x1000", (int) Math.round(UnOriginConfig.SYN_REGEN_PENALTY_PER_SYN.get() * 1000));
        // Integer settings are written unscaled; the default maxCount of 0 writes 0.
        write(scoreboard, obj, "syn_max_count", UnOriginConfig.SYN_MAX_COUNT.get());
        write(scoreboard, obj, "enh_enabled", UnOriginConfig.ENHANCEMENT_ENABLED.get() ? 1 : 0);
        // With a range of 1.0 to 3.0, the written values run from 1000 to 3000; the default 1.5
        // gives 1500.
        write(scoreboard, obj, "enh_stat_mult_x1000", (int) Math.round(UnOriginConfig.ENH_STAT_MULTIPLIER.get() * 1000));
        // Only one decimal place survives here. The default 12.0 gives 120, and 12.34 rounds to
        // 123.
        write(scoreboard, obj, "enh_wrong_blood_x10", (int) Math.round(UnOriginConfig.ENH_WRONG_BLOOD_DAMAGE.get() * 10));
        write(scoreboard, obj, "am_growth", UnOriginConfig.AURA_AM_GROWTH_PER_STEP.get());
        write(scoreboard, obj, "beam_cadence", UnOriginConfig.AURA_BEAM_DRAIN_CADENCE.get());
        // factions
        write(scoreboard, obj, "ember_spawn", UnOriginConfig.EMBER_SPAWN.get() ? 1 : 0);
        write(scoreboard, obj, "ember_ambush", UnOriginConfig.EMBER_AMBUSH.get() ? 1 : 0);
        write(scoreboard, obj, "spectre_spawn", UnOriginConfig.SPECTRE_SPAWN.get() ? 1 : 0);
        write(scoreboard, obj, "spectre_ambush", UnOriginConfig.SPECTRE_AMBUSH.get() ? 1 : 0);
        // quests
        write(scoreboard, obj, "q_ember_relay", UnOriginConfig.QUEST_EMBER_RELAY.get() ? 1 : 0);
        write(scoreboard, obj, "q_spectre_tower", UnOriginConfig.QUEST_SPECTRE_TOWER.get() ? 1 : 0);
        write(scoreboard, obj, "q_ember_std", UnOriginConfig.QUEST_EMBER_STANDARD.get() ? 1 : 0);
        write(scoreboard, obj, "q_spectre_std", UnOriginConfig.QUEST_SPECTRE_STANDARD.get() ? 1 : 0);
        // features
        write(scoreboard, obj, "alias_enabled", UnOriginConfig.ALIAS_ENABLED.get() ? 1 : 0);
        write(scoreboard, obj, "structures_enabled", UnOriginConfig.STRUCTURES_ENABLED.get() ? 1 : 0);
        write(scoreboard, obj, "royalty_enabled", UnOriginConfig.ROYALTY_ENABLED.get() ? 1 : 0);
    }

    /**
     * Reads a mirrored toggle: a nonzero score is on. A missing objective, a key that was never
     * set, or any failure gives def.
     */
    public static boolean flag(MinecraftServer server, String key, boolean def) {
        try {
            Scoreboard scoreboard = server.m_129896_();
            Objective obj = scoreboard.m_83477_(OBJECTIVE);
            // The key is checked before reading so that a key never written yields def instead of
            // being read as a score.
            if (obj == null || !scoreboard.m_83461_(key, obj)) return def;
            // Any nonzero value counts as on. The 1 and 0 that onServerTick writes for booleans
            // map back to true and false.
            return scoreboard.m_83471_(key, obj).m_83400_() != 0;
        } catch (Exception e) { return def; }
    }

    /**
     * Each call overwrites the key's score with the value just read from config, so an edited
     * setting reaches the scoreboard within 100 END ticks.
     */
    private static void write(Scoreboard scoreboard, Objective obj, String key, int value) {
        Score score = scoreboard.m_83471_(key, obj);
        score.m_83402_(value);
    }
}
