/*
 * Awards one-time feats and progress advancements by polling each server player's scoreboard
 * values and string set every 40 game ticks, and additionally when a player kills an agent leader.
 * Each award is guarded by a flag objective that is set before the reward is given, so repeated
 * polls grant nothing twice. Rewards add to the ability and stat point objectives, then
 * PointsManager.sendSync is called.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.init.ModSounds;
import com.fenveto.unorigin.points.PointsManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Milestone feats: one-time unlocks, each granting an advancement plus ability and/or
 * stat points. Checked off power level and progress milestones.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MilestoneFeats {

    /**
     * Reads the value stored under the player's display name. It returns 0 when the objective does
     * not exist, so a missing objective counts the same as an unset flag.
     */
    private static int score(ServerPlayer player, String obj) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(obj);
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /**
     * Creates the objective on first write, using the objective's name as its display text.
     */
    private static void setScore(ServerPlayer player, String obj, int value) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(obj);
        if (o == null) o = sb.m_83436_(obj, ObjectiveCriteria.f_83588_, Component.m_237113_(obj), ObjectiveCriteria.RenderType.INTEGER);
        sb.m_83471_(player.m_7755_().getString(), o).m_83402_(value);
    }

    /**
     * Runs an advancement grant command on the server's command source for this player's profile
     * name, then plays the notification sound at the player's position.
     */
    private static void advancement(ServerPlayer player, String id) {
        player.f_8924_.m_129892_().m_230957_(
                player.f_8924_.m_129893_().m_81324_(),
                "advancement grant " + player.m_36316_().getName() + " only un_origin:" + id);
        player.m_284548_().m_5594_(null, player.m_20183_(), ModSounds.ADVANCEMENT_NOTIFICATION.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    /** Awards a milestone once: advancement + its ability points and stat points. */
    private static void grant(ServerPlayer player, String id, String name, int abilityPts, int statPts) {
        // The flag is checked and set before anything is awarded, so the feat id is claimed even
        // if a later step fails.
        if (score(player, "un_origin.feat_" + id) != 0) return;
        setScore(player, "un_origin.feat_" + id, 1);
        advancement(player, id);
        if (abilityPts > 0) setScore(player, "un_origin.ability_pts", score(player, "un_origin.ability_pts") + abilityPts);
        if (statPts > 0) setScore(player, "un_origin.stat_pts", score(player, "un_origin.stat_pts") + statPts);
        PointsManager.sendSync(player);
        StringBuilder reward = new StringBuilder();
        if (abilityPts > 0) reward.append("+").append(abilityPts).append(" Ability");
        // The separator is added only when an Ability part was already written. For example, 1 and
        // 1 gives "+1 Ability, +1 Stat Points", while 0 and 1 gives "+1 Stat Point", singular
        // because the total is 1.
        if (statPts > 0) reward.append(reward.length() > 0 ? ", " : "").append("+").append(statPts).append(" Stat");
        player.m_213846_(Component.m_237113_("\u00a76\uD83C\uDFC6 Feat unlocked: \u00a7f" + name + " \u00a77- \u00a7e" + reward + " Point" + ((abilityPts + statPts) > 1 ? "s" : "")));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Polls only when the level's game time is a multiple of 40.
        if ((player.m_284548_().m_46467_() % 40L) != 0L) return;

        int lvl = score(player, "power_level");
        // Players with no power level, or with the objective missing, get no feats or advancements
        // at all.
        if (lvl <= 0) return;

        // One-time advancements driven by progress scores.
        // Awakening: reached a power level above 0.
        if (score(player, "un_origin.adv_awaken") == 0) { setScore(player, "un_origin.adv_awaken", 1); advancement(player, "awakening"); }
        // Mastery Points: points have been paid out.
        if (score(player, "un_origin.pts_lvl_paid") > 0 && score(player, "un_origin.adv_pts") == 0) { setScore(player, "un_origin.adv_pts", 1); advancement(player, "mastery_points"); }
        // Relay: first relay recorded.
        if (score(player, "un_origin.relay_first") > 0 && score(player, "un_origin.adv_relay") == 0) { setScore(player, "un_origin.adv_relay", 1); advancement(player, "relay"); }
        // The Tower: first entry.
        if (score(player, "un_origin.tower_first") > 0 && score(player, "un_origin.adv_tower") == 0) { setScore(player, "un_origin.adv_tower", 1); advancement(player, "tower"); }

        // Power-level milestones (bigger = more points).
        if (lvl >= 20) grant(player, "lvl2", "Awakened Potential", 0, 1);
        // The thresholds are cumulative, so a player first seen at level 100 receives all three
        // grants in one pass.
        if (lvl >= 50) grant(player, "lvl5", "Rising Force", 1, 1);
        if (lvl >= 100) grant(player, "lvl10", "Apex Ability", 2, 2);

        // Full arsenal: slots 2, 3 and 4 unlocked.
        if (score(player, "un_origin.unlock_s2") >= 1 && score(player, "un_origin.unlock_s3") >= 1 && score(player, "un_origin.unlock_s4") >= 1)
            grant(player, "arsenal", "Full Arsenal", 1, 0);

        // Perfect mastery: mastery at 100.
        if (score(player, "un_origin.mastery") >= 100) grant(player, "mastery", "Perfect Mastery", 1, 1);
        // Synthetic dawn: synthetic count above 0.
        if (score(player, "un_origin.syn_count") > 0) grant(player, "synth", "Synthetic Dawn", 0, 1);
        // Transcendence: any enhanced form achieved.
        boolean enhanced = false;
        // Any entry with the enhanced prefix is enough, whatever form it names.
        for (String tag : player.m_19880_()) if (tag.startsWith("un_origin.enhanced.")) { enhanced = true; break; }
        if (enhanced) grant(player, "enhanced", "Transcendence", 0, 2);
        // Combiner pioneer: combined ability forms learned.
        boolean combo = false;
        // Owning any one of these five combined forms qualifies.
        for (String id : new String[]{"tempest_claws", "aura_shred", "deadeye", "sanctuary", "volt_deadeye"})
            if (player.m_19880_().contains("un_origin.has." + id)) { combo = true; break; }
        if (combo) grant(player, "combiner", "Fusion Pioneer", 1, 0);
    }

    /**
     * Grants only when an AgentEntity of the leader type dies from a source whose entity is a
     * server player. The feat flag makes repeat kills award nothing.
     */
    @SubscribeEvent
    public static void onLeaderKill(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof AgentEntity agent)) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (agent.m_6095_() == ModEntities.AGENT_LEADER.get()) {
            grant(player, "leader", "Head of the Snake", 1, 0);
        }
    }
}
