/*
 * Creates the scoreboard objectives the mod uses once the server has started, including
 * power_level, which SchoolEvents.powerLevel reads and treats as 0 while it is missing. Each
 * listed name is added only when no objective of that name exists, so objectives left from earlier
 * runs are kept untouched and a restart never tries to add one twice.
 */
package com.fenveto.unorigin.events;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribes on the FORGE bus, where ServerStartedEvent is posted.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ScoreboardBootstrap {

    /**
     * Objective names to create, each also used as its own display text; a name added here is
     * created on the next server start in any world that lacks it.
     */
    private static final String[] OBJECTIVES = {
        "un_origin.copy_selected", "un_origin.expel_trigger", "un_origin.copied_count",
        "un_origin.nearby_1", "un_origin.nearby_2", "un_origin.nearby_3", "un_origin.nearby_4", "un_origin.nearby_5", "un_origin.nearby_6",
        "un_origin.nearby_7", "un_origin.nearby_8", "un_origin.nearby_9", "un_origin.nearby_10", "un_origin.nearby_11", "un_origin.nearby_12",
        "un_origin.nearby_13", "un_origin.nearby_14", "un_origin.nearby_15", "un_origin.nearby_16", "un_origin.nearby_17",
        "un_origin.nearby_18", "un_origin.nearby_19", "un_origin.nearby_20", "un_origin.nearby_21", "un_origin.nearby_22",
        "un_origin.nearby_23", "un_origin.nearby_24", "un_origin.nearby_25", "un_origin.nearby_26", "un_origin.nearby_27",
        "un_origin.nearby_28", "un_origin.nearby_29", "un_origin.nearby_30", "un_origin.nearby_31", "un_origin.nearby_32",
        "un_origin.nearby_33", "un_origin.nearby_34", "un_origin.nearby_35", "un_origin.nearby_36", "un_origin.nearby_37",
        "un_origin.nearby_38", "un_origin.nearby_39", "un_origin.nearby_40", "un_origin.nearby_41", "un_origin.nearby_42",
        "un_origin.nearby_43", "un_origin.nearby_44", "un_origin.nearby_45", "un_origin.nearby_46", "un_origin.nearby_47", "un_origin.nearby_48",
        "un_origin.mastery", "un_origin.nether_kills", "un_origin.mastery_xp", 
        "un_origin.aura_max",
        "un_origin.pot_power", "un_origin.pot_speed", "un_origin.pot_trick", "un_origin.pot_recovery", "un_origin.pot_defense",
        "un_origin.orig_power", "un_origin.orig_speed", "un_origin.orig_trick", "un_origin.orig_recovery", "un_origin.orig_defense",
        "un_origin.copy_orig_power", "un_origin.copy_orig_speed", "un_origin.copy_orig_trick", "un_origin.copy_orig_recovery", "un_origin.copy_orig_defense",
        "un_origin.copy_power_idx", "un_origin.stats_copied",
        "power_level",
        "un_origin.combine_selected", "un_origin.combo_1", "un_origin.combo_2", "un_origin.combo_3", "un_origin.combo_4", "un_origin.combo_5", 
        "un_origin.combo_6", "un_origin.combo_7", "un_origin.combo_8", "un_origin.combo_9", "un_origin.combo_10", 
        "un_origin.combo_11", "un_origin.combo_12", "un_origin.combo_13", "un_origin.combo_14",
        "un_origin.stored_aura", "un_origin.reputation", "un_origin.temp_level",
        "un_origin.amp_timer", "un_origin.deamp_timer", "un_origin.disable_timer",
        "un_origin.ember_cd", "un_origin.spectre_cd", "un_origin.spectre_base",
        "un_origin.expel_pending", "un_origin.shred_hud", 
        "un_origin.tent_cd", "un_origin.camp_cd",
        "un_origin.spectre_grace", "un_origin.tent_pending", "un_origin.camp_pending",
        "un_origin.nxgen", "un_origin.camp_last", "un_origin.tent_last",
        "un_origin.rules", "un_origin.taken", "un_origin.syn_count",
        "un_origin.spectre_member", "un_origin.sq_id", "un_origin.sq_prog", "un_origin.sq_state", "un_origin.sq_start", "un_origin.sq_next",
        "un_origin.ember_member", "un_origin.eq_id", "un_origin.eq_prog", "un_origin.eq_state", "un_origin.eq_start", "un_origin.eq_next",
        "un_origin.aura",
        "un_origin.mult_power", "un_origin.mult_speed", "un_origin.mult_trick", "un_origin.mult_recovery", "un_origin.mult_defense",
        "un_origin.tower_first", "un_origin.ability_pts", "un_origin.sq_tower_next", "un_origin.pts_lvl_paid"
    };

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // The objectives are created on this scoreboard, which the server hands out; the loop runs
        // once per server start.
        Scoreboard scoreboard = event.getServer().m_129896_();
        for (String name : OBJECTIVES) {
            // Existing objectives are skipped whatever criterion or display they were made with,
            // so their scores survive restarts.
            if (scoreboard.m_83477_(name) == null) {
                // New objectives get the criterion ObjectiveCriteria.f_83588_, their own name as
                // display text and integer rendering.
                scoreboard.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_(name), ObjectiveCriteria.RenderType.INTEGER);
            }
        }
    }
}
