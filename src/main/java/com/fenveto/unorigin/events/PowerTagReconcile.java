package com.fenveto.unorigin.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.threetag.palladium.power.PowerManager;

/**
 * Strips UN-origin tags when the linked power is no longer held. Runs once a second on the
 * server and removes both the un_origin.active.* tags and the mode tags of unheld powers.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PowerTagReconcile {

    /**
     * Keys are un_origin power paths with any "_am" suffix stripped; values are the tags that
     * belong to that power. It is filled once in the static block and only read afterwards.
     */
    private static final Map<String, String[]> POWER_MODE_TAGS = new HashMap<>();

    static {
        POWER_MODE_TAGS.put("blademaster", new String[]{"un_origin.bm.dual", "un_origin.bm.great"});
        POWER_MODE_TAGS.put("invisibility", new String[]{"un_origin.invis_cloaked", "un_origin.invis_drain_tick"});
        POWER_MODE_TAGS.put("telekinesis", new String[]{"un_origin.tk.orbit", "un_origin.tk_orbit_active", "un_origin.tk_pressure_active"});
        POWER_MODE_TAGS.put("tempest_claws", new String[]{"un_origin.tempest_flight_active"});
        POWER_MODE_TAGS.put("sanctuary", new String[]{"un_origin.sanct.circuit"});
        POWER_MODE_TAGS.put("stone_skin", new String[]{"un_origin.stone_immovable", "un_origin.stone_harden"});
        // aura-shred mode tags
        POWER_MODE_TAGS.put("aura_shred", new String[]{"un_origin.aura_shred_combat", "un_origin.aura_shred_redemption"});
        // hand-blade trigger states
        POWER_MODE_TAGS.put("hand_blade", new String[]{"un_origin.hand_release_trigger", "un_origin.hand_thrust_trigger"});
        // cyber spikes trigger states
        POWER_MODE_TAGS.put("spikes", new String[]{"un_origin.spike_field_trigger", "un_origin.spike_redirect_trigger", "un_origin.spike_shot_trigger", "un_origin.spike_volley_trigger"});
        // crescent-slash charge/release and trigger states
        POWER_MODE_TAGS.put("crescent_slash", new String[]{"un_origin.cs_charging", "un_origin.cs_grand_charging", "un_origin.cs_grand_release", "un_origin.cs_release", "un_origin.cs_twin_trigger", "un_origin.cs_volley_trigger"});
        // quick-strike trigger states
        POWER_MODE_TAGS.put("quick_strike", new String[]{"un_origin.qs_blitz_trigger", "un_origin.qs_combo_trigger", "un_origin.qs_pursuit_trigger", "un_origin.qs_stance_trigger"});
        // arcane-shot charge/release and trigger states
        POWER_MODE_TAGS.put("arcane_shot", new String[]{"un_origin.as_charging", "un_origin.as_release", "un_origin.as_volley_trigger"});
        // missile barrage mode, charge/release and trigger states
        POWER_MODE_TAGS.put("missiles", new String[]{"un_origin.ms_barrage_on", "un_origin.ms_charging", "un_origin.ms_heavy_charging", "un_origin.ms_heavy_release", "un_origin.ms_release", "un_origin.ms_twin_trigger"});
        // conjure-vines modes + trigger states
        POWER_MODE_TAGS.put("conjure_vines", new String[]{"un_origin.vl_on", "un_origin.gg_on", "un_origin.vine_entangle_trigger", "un_origin.vine_spikes_trigger"});
        POWER_MODE_TAGS.put("energy_conduit", new String[]{"un_origin.ec_transfer_on", "un_origin.ec_restore_on", "un_origin.ec_control_on", "un_origin.ec_lasso_trigger"});
        // phantom push charge/release and trigger states
        POWER_MODE_TAGS.put("phantom_push", new String[]{"un_origin.pp_charging", "un_origin.pp_release", "un_origin.pp_volley_trigger", "un_origin.pp_palm_trigger", "un_origin.pp_wave_trigger"});
        // phantom fist charge/release and trigger states
        POWER_MODE_TAGS.put("phantom_fist", new String[]{"un_origin.pf_charging", "un_origin.pf_release", "un_origin.pf_double_trigger", "un_origin.pf_meteor_trigger", "un_origin.pf_barrage_trigger"});
        // tremor modes + trigger states
        POWER_MODE_TAGS.put("tremor", new String[]{"un_origin.tm_quake_on", "un_origin.tm_mag_on", "un_origin.tm_fault_trigger", "un_origin.tm_mag_trigger", "un_origin.tm_burst_trigger"});
        // spectral claw trigger states
        POWER_MODE_TAGS.put("spectral_claw", new String[]{"un_origin.sc_grip_trigger", "un_origin.sc_throw_trigger"});
        // umbral shift phase mode + dive/assault triggers
        POWER_MODE_TAGS.put("umbral_shift", new String[]{"un_origin.us_phased", "un_origin.us_dive_trigger", "un_origin.us_assault_trigger"});
        // azure storm modes + trigger states
        POWER_MODE_TAGS.put("azure_storm", new String[]{"un_origin.as_storm_on", "un_origin.as_fly_on", "un_origin.as_storm_trigger", "un_origin.as_fly_trigger", "un_origin.as_guard_trigger", "un_origin.as_lance_trigger"});
        // arcroot trigger states
        POWER_MODE_TAGS.put("arcroot", new String[]{"un_origin.ar_lash_trigger", "un_origin.ar_tether_trigger", "un_origin.ar_storm_trigger"});
        // warhead trigger states
        POWER_MODE_TAGS.put("warhead", new String[]{"un_origin.wh_rush_trigger", "un_origin.wh_upper_trigger", "un_origin.wh_slam_trigger"});
        // livewire trigger states
        POWER_MODE_TAGS.put("livewire", new String[]{"un_origin.lw_wall_trigger", "un_origin.lw_dome_trigger", "un_origin.lw_burst_trigger"});
        POWER_MODE_TAGS.put("blizzard", new String[]{"un_origin.bz_storm_on", "un_origin.bz_storm_trigger", "un_origin.bz_cyclone_trigger", "un_origin.bz_zero_trigger"});
        // explosive-missile shot/volley/mortar trigger states
        POWER_MODE_TAGS.put("explosive_missile", new String[]{"un_origin.em_shot_trigger", "un_origin.em_volley_trigger", "un_origin.em_mortar_trigger"});
        POWER_MODE_TAGS.put("homing_explosive_missile", new String[]{"un_origin.hem_seek_trigger", "un_origin.hem_volley_trigger", "un_origin.hem_barrage_trigger"});
        // vine-barrier wall/dome/burst trigger states
        POWER_MODE_TAGS.put("vine_barrier", new String[]{"un_origin.vb_wall_trigger", "un_origin.vb_dome_trigger", "un_origin.vb_burst_trigger"});
        // missile-punch jab/upper/swarm trigger states
        POWER_MODE_TAGS.put("missile_punch", new String[]{"un_origin.mp_jab_trigger", "un_origin.mp_upper_trigger", "un_origin.mp_swarm_trigger"});
        // fusework volley/stitch/seam trigger states
        POWER_MODE_TAGS.put("fusework", new String[]{"un_origin.fw_volley_trigger", "un_origin.fw_stitch_trigger", "un_origin.fw_seam_trigger"});
        // deadeye barrage/sniper/beam-aim states, shared by deadeye and volt_deadeye
        java.util.List<String> deadeyeDrop = java.util.List.of("un_origin.deadeye_barrage", "un_origin.deadeye_sniper", "un_origin.deadeye_beam_aim");
        // Each key gets its own array from toArray, with the same contents.
        POWER_MODE_TAGS.put("deadeye", deadeyeDrop.toArray(new String[0]));
        // volt_deadeye uses the same tags as deadeye
        POWER_MODE_TAGS.put("volt_deadeye", deadeyeDrop.toArray(new String[0]));
        // arachnid guard stance, action states and trigger states
        POWER_MODE_TAGS.put("arachnid", new String[]{"un_origin.ar_guard_on", "un_origin.ar_attacking", "un_origin.ar_leaping", "un_origin.ar_rushing", "un_origin.ar_assault_trigger", "un_origin.ar_guard_trigger", "un_origin.ar_leap_trigger", "un_origin.ar_rush_trigger"});
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The player tick fires in both START and END phases; acting only on END keeps this to one
        // run per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side players are skipped, so tags change only on the server.
        if (!(event.player instanceof ServerPlayer player)) return;
        // Acts only when f_19797_ is a multiple of 20, which is the once-a-second run in the class
        // description.
        if (player.f_19797_ % 20 != 0) return;

        List<String> heldShorts = new ArrayList<>();
        try {
            Set<ResourceLocation> ids = PowerManager.getPowerHandler(player)
                    .map(h -> h.getPowerHolders().keySet()).orElse(null);
            if (ids != null) {
                for (ResourceLocation id : ids) {
                    // Only powers in the un_origin namespace count, so a power with the same path
                    // from another namespace keeps no tags alive.
                    if (id.m_135827_().equals("un_origin")) {
                        String path = id.m_135815_();
                        heldShorts.add(path);
                        // A held "x_am" power also counts as holding "x", e.g. "blademaster_am"
                        // adds "blademaster", so the base power's tags survive.
                        if (path.endsWith("_am")) heldShorts.add(path.substring(0, path.length() - 3));
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure while reading the held powers skips this tick without touching tags, so
            // a failed lookup never looks like "holds nothing" and strips everything.
            return;
        }

        // Removals are collected and applied only after both passes, so the tag collection read on
        // line 114 is not changed while it is iterated.
        List<String> toRemove = new ArrayList<>();

        // Pass 1: drop un_origin.active.* tags of powers no longer held, along with their mode tags.
        for (String tag : player.m_19880_()) {
            if (tag.startsWith("un_origin.active.")) {
                String shortName = tag.substring("un_origin.active.".length());
                if (!heldShorts.contains(shortName)) {
                    toRemove.add(tag);
                    // The same "_am" stripping as above, so an unheld "stone_skin_am" drops the
                    // "stone_skin" mode tags.
                    String baseName = shortName.endsWith("_am") ? shortName.substring(0, shortName.length() - 3) : shortName;
                    String[] modes = POWER_MODE_TAGS.get(baseName);
                    if (modes != null) for (String m : modes) toRemove.add(m);
                }
            }
        }

        // Pass 2: drop mode-tags for any power the player no longer holds, EXCEPT tags still
        // owned by a held power, since some powers share the same tags.
        Set<String> protectedModes = new HashSet<>();
        // Gather the tags of every held power first; a tag listed under several keys then survives
        // if any one of those keys is held.
        for (Map.Entry<String, String[]> entry : POWER_MODE_TAGS.entrySet()) {
            if (heldShorts.contains(entry.getKey())) {
                for (String m : entry.getValue()) protectedModes.add(m);
            }
        }
        // Example: holding volt_deadeye but not deadeye leaves the three deadeye_* tags in place,
        // since volt_deadeye protected them above.
        for (Map.Entry<String, String[]> entry : POWER_MODE_TAGS.entrySet()) {
            if (heldShorts.contains(entry.getKey())) continue;
            for (String m : entry.getValue()) {
                if (!protectedModes.contains(m)) toRemove.add(m);
            }
        }

        boolean cleaned = false;
        for (String t : toRemove) {
            // toRemove can hold the same tag more than once, from pass 1 and pass 2; this check
            // makes later copies a no-op and sets cleaned only for real removals.
            if (player.m_19880_().contains(t) && !protectedModes.contains(t)) {
                player.m_20137_(t);
                cleaned = true;
            }
        }

        // If any tag was removed and invisibility isn't held, clear the invisible flag.
        if (cleaned && !heldShorts.contains("invisibility")) {
            // This runs after removing any tag, not only invisibility ones, whenever invisibility
            // is not held.
            player.m_6842_(false);
        }
    }

}
