/*
 * Tracks each player's reputation as a score on one scoreboard objective, clamped to ±200, and
 * drives world reactions from it. Kills reported to onDeath move the score through addRep, which
 * stores the value and then runs retag to keep the guardian and tyrant tags and the one-time
 * notices in step. Every 100 server ticks, onServerTick reads the score per player and runs
 * iron-golem aggression, hunter and authority spawns, suppression expiry and gang raids. Each
 * reaction keeps its own per-player cooldown map of game times, and onLoggedOut clears those maps.
 * Officer hits handled in onOfficerStrike add a timed power-disabled tag, which the tick pass
 * later removes.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.school.ReservedAreas;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Persistent reputation. A value on a scoreboard objective is the single source of truth, and
 * titles, world reactions and hunters all read from it. Two extremes are tagged: "Guardian"
 * (+60) and "Tyrant" (-60).
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class ReputationEvents {

    /**
     * Every read and write goes through this objective; if it is missing, rep returns 0 and setRep
     * does nothing, but addRep still sends its message and retags with the computed value.
     */
    public static final String OBJECTIVE = "un_origin.reputation";
    private static final int CAP = 200;                 // the -120 / +120 thresholds live well inside
    private static final int GUARDIAN_AT = 60;
    private static final int TYRANT_AT = -60;
    private static final int NOTORIOUS_AT = 120;

    private static final String GANG_TAG = "un_origin.gang";
    private static final String HUNTER_TAG = "un_origin.rep_hunter";

    // Time of each player's last villager-defence gain, used to rate-limit that gain.
    private static final Map<UUID, Long> DEFENCE_GAIN = new HashMap<>();
    /**
     * Cooldown maps: each value is the game time before which that reaction is not rolled again
     * for the player.
     */
    private static final Map<UUID, Long> RAMPAGE_CD = new HashMap<>();
    private static final Map<UUID, Long> HUNT_CD = new HashMap<>();
    private static final Map<UUID, Long> AUTH_CD = new HashMap<>();

    // Authority suppression: end time of a short window where a player's power is disabled.
    private static final Map<UUID, Long> AUTH_SUPPRESS = new HashMap<>();
    private static final String AUTHORITY_TAG = "un_origin.authority_officer";

    /** Current reputation, 0 if the objective does not exist. */
    public static int rep(ServerPlayer p) {
        ServerScoreboard sb = p.m_284548_().m_6188_();
        Objective o = sb.m_83477_(OBJECTIVE);
        if (o == null) return 0;
        // Reads the player's entry under the objective; the value is never clamped here, since
        // addRep already keeps stored values within ±CAP.
        return sb.m_83471_(p.m_6302_(), o).m_83400_();
    }

    private static void setRep(ServerPlayer p, int v) {
        ServerScoreboard sb = p.m_284548_().m_6188_();
        Objective o = sb.m_83477_(OBJECTIVE);
        if (o == null) return;
        sb.m_83471_(p.m_6302_(), o).m_83402_(v);
    }

    /** Move reputation by {@code delta}, capped, and notify the player. */
    public static void addRep(ServerPlayer p, int delta, String reason) {
        int before = rep(p);
        // Clamps to [-200, 200]: with 195 and delta +12 the result is 200, and the message still
        // shows +12.
        int next = Math.max(-CAP, Math.min(CAP, before + delta));
        // A move swallowed by the cap (already at 200, gaining more) sends no message and skips
        // retag.
        if (next == before) return;
        setRep(p, next);
        String colour = delta > 0 ? "\u00a7b" : "\u00a7c";
        p.m_5661_(Component.m_237113_(colour + (delta > 0 ? "+" : "") + delta + " \u00a77" + reason), true);
        retag(p, before, next);
    }

    /** Reflect reputation in a tag and send the tier-crossing notice once. */
    private static void retag(ServerPlayer p, int before, int after) {
        // Tags follow the ±60 thresholds on every call, but the chat notices below fire only on
        // the call that crosses a threshold, for example 55 to 61.
        boolean g = after >= GUARDIAN_AT, t = after <= TYRANT_AT;
        if (g && !p.m_19880_().contains("un_origin.guardian")) p.m_20049_("un_origin.guardian");
        if (!g && p.m_19880_().contains("un_origin.guardian")) p.m_20137_("un_origin.guardian");
        if (t && !p.m_19880_().contains("un_origin.tyrant")) p.m_20049_("un_origin.tyrant");
        if (!t && p.m_19880_().contains("un_origin.tyrant")) p.m_20137_("un_origin.tyrant");
        if (before < GUARDIAN_AT && after >= GUARDIAN_AT) {
            p.m_5661_(Component.m_237113_("\u00a7bThe weak have started to speak your name kindly."), false);
        }
        if (before > TYRANT_AT && after <= TYRANT_AT) {
            p.m_5661_(Component.m_237113_("\u00a7cThey have started to flinch when you pass."), false);
        }
    }

    /** A title prefix for chat, or empty. */
    public static String titleOf(ServerPlayer p) {
        int r = rep(p);
        // Chat titles need ±120, twice the threshold for the guardian and tyrant tags.
        if (r >= NOTORIOUS_AT) return "\u00a7b[Guardian] \u00a7r";
        if (r <= -NOTORIOUS_AT) return "\u00a7c[Tyrant] \u00a7r";
        return "";
    }

    /** Plain-words standing, no raw number. */
    public static String standingOf(int r) {
        // Checks run from top to bottom, so each band is closed at both ends: -60 falls to
        // "Feared", and 20 to "Unremarkable".
        if (r >= NOTORIOUS_AT) return "Guardian, known to every low tier who needed one";
        if (r >= GUARDIAN_AT) return "Watched with quiet gratitude";
        if (r > 20) return "Spoken of well, in passing";
        if (r > -20) return "Unremarkable. No one owes you anything, and you owe nothing";
        if (r > TYRANT_AT) return "Given a wide berth";
        if (r > -NOTORIOUS_AT) return "Feared by those beneath you";
        return "Tyrant, and the word carries";
    }

    /** True when either is in an opted-in mode (so reputation is allowed to change). */
    private static boolean optIn(ServerPlayer a, ServerPlayer b) {
        // Player-versus-player kills count only when either side carries the formal-match or
        // turf-fighter tag.
        return a.m_19880_().contains("un_origin.formal_match")
            || a.m_19880_().contains("un_origin.turf_fighter")
            || b.m_19880_().contains("un_origin.formal_match")
            || b.m_19880_().contains("un_origin.turf_fighter");
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        LivingEntity dead = event.getEntity();
        ServerLevel level = killer.m_284548_();
        long now = level.m_46467_();

        // 1. Killing a gang thug.
        if (dead.m_19880_().contains(GANG_TAG)) {
            addRep(killer, 6, "you stood between them and the defenceless");
            return;
        }
        if (dead instanceof Villager) { addRep(killer, -12, "they had no way to fight back"); return; }
        if (dead instanceof IronGolem) { addRep(killer, -4, "you tore down what guarded them"); return; }

        if (dead instanceof ServerPlayer loser) {
            if (!optIn(killer, loser)) return;
            // Power gap in levels. With killer 50 and loser 25 the gap is 25, costing 6; with a
            // gap of 10 nothing changes, and a gap of -20 or lower gains 5.
            int gap = SchoolEvents.powerLevel(killer) - SchoolEvents.powerLevel(loser);
            if (gap >= 20) addRep(killer, -6, "you beat someone who never had a chance");
            else if (gap <= -20) addRep(killer, 5, "you stood up to someone far above you");
            return;
        }

        // 2. Killing a monster near villagers: a small gain, rate limited per player.
        if (dead instanceof Monster) {
            Long last = DEFENCE_GAIN.get(killer.m_20148_());
            if (last != null && now - last < 100) return; // <=1 per 5s
            List<Villager> near = level.m_45976_(Villager.class, dead.m_20191_().m_82400_(24));
            if (near.isEmpty()) return;
            // The timestamp is stored only once a villager is found, so kills far from villagers
            // do not use up the 100-tick window.
            DEFENCE_GAIN.put(killer.m_20148_(), now);
            addRep(killer, 1, "you kept the village standing");
        }
    }

    // ── Reactions, all driven off the persistent value ────────────────────────

    private static void tryRampage(ServerPlayer p, ServerLevel level, long now) {
        // Runs for each player on every pass, whatever their reputation.
        Long cd = RAMPAGE_CD.get(p.m_20148_());
        if (cd != null && now < cd) return;
        List<Villager> villagers = level.m_45976_(Villager.class, p.m_20191_().m_82400_(40));
        // Fewer than three villagers pushes the next check back 400 ticks; a failed roll pushes it
        // back 600.
        if (villagers.size() < 3) { RAMPAGE_CD.put(p.m_20148_(), now + 400); return; }
        // Probability, not certainty: only ~6% per check.
        if (p.m_217043_().m_188501_() > 0.06f) { RAMPAGE_CD.put(p.m_20148_(), now + 600); return; }
        // The long cooldown is set before spawning, so it holds even when every spawn is skipped.
        RAMPAGE_CD.put(p.m_20148_(), now + 16000); // ~13 min

        // Raids centre on the first villager in the list, and thugs are sent after that villager
        // rather than the player.
        Villager focus = villagers.get(0);
        double ang = p.m_217043_().m_188500_() * Math.PI * 2;
        int spawned = 0;
        for (int i = 0; i < 4; i++) {
            // The four spawn points lie 16 blocks from the villager, 0.7 radians (about 40°) apart
            // from a random start angle; the int cast truncates toward zero.
            int sx = (int) (focus.m_20185_() + Math.cos(ang + i * 0.7) * 16);
            int sz = (int) (focus.m_20189_() + Math.sin(ang + i * 0.7) * 16);
            if (ReservedAreas.blocked(level, sx, sz)) continue;
            // sx >> 4 and sz >> 4 are the chunk indices of the spawn column, floored even for
            // negative coordinates. They are requested before the surface height is read there.
            level.m_6325_(sx >> 4, sz >> 4);
            int sy = level.m_6924_(Heightmap.Types.WORLD_SURFACE, sx, sz);
            AgentEntity thug = ModEntities.AGENT.get().m_20615_(level);
            if (thug == null) continue;
            // The +0.5 places the thug in the middle of the block column, with a random yaw.
            thug.m_7678_(sx + 0.5, sy, sz + 0.5, p.m_217043_().m_188501_() * 360f, 0f);
            thug.m_20049_(GANG_TAG);
            thug.m_6593_(Component.m_237113_("\u00a7cGang Thug"));
            level.m_7967_(thug);
            thug.m_6710_(focus);
            spawned++;
        }
        // The warning appears only if at least one thug was actually added.
        if (spawned > 0) p.m_5661_(Component.m_237113_("\u00a7cA gang is moving on the village."), false);
    }

    /**
     * Authority escalation from reputation. At -120 or below the Authorities come with a
     * warrant; at +120 or above they move to suppress a vigilante. Low probability per check.
     */
    private static void tryAuthority(ServerPlayer p, ServerLevel level, long now) {
        int r = rep(p);
        // Tyrants draw a warrant and high positives draw suppression; values in between never
        // reach the roll.
        boolean tyrant = r <= -NOTORIOUS_AT, vigilante = r >= NOTORIOUS_AT;
        // Players between -119 and 119 return before touching AUTH_CD, so no cooldown builds up
        // for them.
        if (!tyrant && !vigilante) return;
        Long cd = AUTH_CD.get(p.m_20148_());
        if (cd != null && now < cd) return;
        // A 3% chance per pass; a miss waits 1200 ticks, and a hit sets the 48000-tick cooldown
        // before the two officers spawn.
        if (p.m_217043_().m_188501_() > 0.03f) { AUTH_CD.put(p.m_20148_(), now + 1200); return; }
        AUTH_CD.put(p.m_20148_(), now + 48000); // ~40 min

        int spawned = 0;
        for (int i = 0; i < 2; i++) {
            // Each officer gets its own random angle on a 24-block ring around the player, so the
            // two can land far apart.
            double ang = p.m_217043_().m_188500_() * Math.PI * 2;
            int sx = (int) (p.m_20185_() + Math.cos(ang) * 24);
            int sz = (int) (p.m_20189_() + Math.sin(ang) * 24);
            level.m_6325_(sx >> 4, sz >> 4);
            int sy = level.m_6924_(Heightmap.Types.WORLD_SURFACE, sx, sz);
            AgentEntity officer = ModEntities.AGENT.get().m_20615_(level);
            if (officer == null) continue;
            officer.setVariant(3);
            officer.m_7678_(sx + 0.5, sy, sz + 0.5, 0f, 0f);
            officer.m_20049_(AUTHORITY_TAG);
            officer.m_6593_(Component.m_237113_("\u00a79Authority Officer"));
            level.m_7967_(officer);
            officer.m_6710_(p);
            spawned++;
        }
        if (spawned > 0) {
            // The message follows the sign of the reputation: warrant at -120 or below,
            // suppression at +120 or above.
            p.m_5661_(Component.m_237113_(tyrant
                ? "\u00a79\u2696 The Authorities have a warrant for you."
                : "\u00a79\u2696 The Authorities move to suppress vigilantes."), false);
        }
    }

    /** A landed Authority Officer strike temporarily suppresses the target's power. */
    @SubscribeEvent
    public static void onOfficerStrike(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        // Only hits whose source is an AgentEntity carrying the authority tag count; hunters and
        // gang thugs do not suppress.
        if (!(event.getSource().m_7639_() instanceof AgentEntity officer)) return;
        if (!officer.m_19880_().contains(AUTHORITY_TAG)) return;
        // While a suppression entry exists, further hits neither extend nor restart it.
        if (AUTH_SUPPRESS.containsKey(victim.m_20148_())) return; // already suppressed

        victim.m_20049_("un_origin.power_disabled");
        // The stored value is an end game time; onServerTick removes it only on its every-100-tick
        // pass, so the tag can outlast the 100 ticks by up to one pass.
        AUTH_SUPPRESS.put(victim.m_20148_(), victim.m_284548_().m_46467_() + 100); // 5s
        victim.m_5661_(Component.m_237113_("\u00a79\u2696 Suppression cuffs! Power disabled briefly."), true);
    }

    private static void tryHunt(ServerPlayer p, ServerLevel level, long now) {
        // Repeats the caller's guard, so the method stays correct if called from elsewhere.
        if (rep(p) < NOTORIOUS_AT) return;
        Long cd = HUNT_CD.get(p.m_20148_());
        if (cd != null && now < cd) return;
        // A 4% chance per pass; a miss waits 1200 ticks before the next roll.
        if (p.m_217043_().m_188501_() > 0.04f) { HUNT_CD.put(p.m_20148_(), now + 1200); return; }
        HUNT_CD.put(p.m_20148_(), now + 36000); // ~30 min, sends a pair

        int spawned = 0;
        for (int i = 0; i < 2; i++) {
            double ang = p.m_217043_().m_188500_() * Math.PI * 2;
            // Hunters spawn on a 22-block ring, each at its own random angle, and target the
            // player directly.
            int sx = (int) (p.m_20185_() + Math.cos(ang) * 22);
            int sz = (int) (p.m_20189_() + Math.sin(ang) * 22);
            level.m_6325_(sx >> 4, sz >> 4);
            int sy = level.m_6924_(Heightmap.Types.WORLD_SURFACE, sx, sz);
            AgentEntity hunter = ModEntities.AGENT.get().m_20615_(level);
            if (hunter == null) continue;
            hunter.m_7678_(sx + 0.5, sy, sz + 0.5, 0f, 0f);
            hunter.m_20049_(HUNTER_TAG);
            hunter.m_6593_(Component.m_237113_("\u00a78Hunter"));
            level.m_7967_(hunter);
            hunter.m_6710_(p);
            spawned++;
        }
        if (spawned > 0) p.m_5661_(Component.m_237113_("\u00a78Someone paid to have you stopped."), false);
    }

    /** Tyrant presence: idle Iron Golems nearby turn on you. */
    private static void tyrantPresence(ServerPlayer p, ServerLevel level) {
        // Threshold is the -60 tyrant line, not the -120 one used for warrants.
        if (rep(p) > TYRANT_AT) return;
        for (IronGolem g : level.m_45976_(IronGolem.class, p.m_20191_().m_82400_(16))) {
            // Only golems with no current target switch to the player; golems already fighting
            // something keep their target.
            if (g.m_5448_() == null) g.m_6710_(p);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Clears the per-player cooldowns so the maps hold only online players; a returning player
        // starts with no cooldowns.
        DEFENCE_GAIN.remove(p.m_20148_());
        RAMPAGE_CD.remove(p.m_20148_());
        HUNT_CD.remove(p.m_20148_());
        AUTH_CD.remove(p.m_20148_());
        // An active suppression would otherwise never expire, so lift it now.
        if (AUTH_SUPPRESS.remove(p.m_20148_()) != null) {
            p.m_20137_("un_origin.power_disabled");
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts once per tick, in the END phase, and only on ticks whose counter is a multiple of
        // 100, which is 5 seconds at 20 ticks per second.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        if (server.m_129921_() % 100 != 0) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            ServerLevel level = p.m_284548_();
            long now = level.m_46467_();
            int r = rep(p);
            if (r <= TYRANT_AT) tyrantPresence(p, level);
            // A player at +120 or above can face both a hunt roll and an authority roll in the
            // same pass, since each keeps its own cooldown.
            if (r >= NOTORIOUS_AT) tryHunt(p, level, now);
            tryAuthority(p, level, now);
            // Expire any power-suppression.
            Long supEnd = AUTH_SUPPRESS.get(p.m_20148_());
            // Expiry is checked before tryRampage, using the same game time that the other
            // reactions use in this pass.
            if (supEnd != null && now >= supEnd) {
                AUTH_SUPPRESS.remove(p.m_20148_());
                p.m_20137_("un_origin.power_disabled");
            }
            tryRampage(p, level, now);
        }
    }
}
