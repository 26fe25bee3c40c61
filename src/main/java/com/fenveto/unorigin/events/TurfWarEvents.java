/*
 * Runs the turf claims and turf wars between schools. Claim, challenge, accept and concede are
 * called with the acting player, while Forge events drive the rest. A challenge fills the pending
 * fields, and accept moves them into the war fields and records both courts in PARTICIPANTS. The
 * server tick then starts each round after an intermission and ends rounds when a fighter goes
 * offline, leaves the turf or times out. A fighter's death, logout or concession ends the round
 * too. Each round result goes through advance, which calls finish once a side has two wins or
 * three rounds are spent. All war state lives in static fields shared by these handlers.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.school.SchoolData;
import com.fenveto.unorigin.school.TurfData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Turf wars — the fight for the map. A King stakes a claim by standing
 * on ground and speaking its name; turfs are saved, named regions. When an enemy
 * King stands on another school's turf and issues a challenge, the war opens with
 * a best-of-three down the ranks — King, then Queen, then Jack — and whoever takes
 * two rounds holds the turf. The winner's streak is announced to the server.
 *
 * The whole war state (pending challenges, the live fight, who has been pulled
 * in) is in-memory. A restart drops an in-flight war; the turfs and streaks, which
 * live in TurfData, do not.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class TurfWarEvents {

    /**
     * Indexed by warRound, in the same order seatHolder maps round numbers to seats.
     */
    private static final String[] ROUND_SEATS = {"King", "Queen", "Jack"};
    private static final long OFFER_TICKS = 900L;           // 45s for a defending King to answer
    private static final long ROUND_TICKS = 2400L;          // 2 min per round before it voids
    private static final long INTERMISSION_TICKS = 200L;    // 10s between rounds
    private static final int MAX_TURFS = 64;                // cap on the number of claimed turfs

    // pending challenge
    private static String pendingChallenger = null;
    /**
     * A non-null pendingDefender marks an open offer; accept and the tick timeout both test it. A
     * new challenge overwrites any offer still pending.
     */
    private static String pendingDefender = null;
    private static String pendingTurf = null;
    /**
     * Game time when the offer was made, compared against OFFER_TICKS in the tick handler.
     */
    private static long pendingAt = 0L;

    // live war
    private static String warChallenger = null;
    /**
     * warActive() is true exactly while warChallenger is set; accept sets these three and finish
     * clears them.
     */
    private static String warDefender = null;
    private static String warTurf = null;
    private static int warRound = 0;            // 0 King, 1 Queen, 2 Jack; 3 = war over
    private static int scoreChallenger = 0;
    private static int scoreDefender = 0;
    /**
     * The two players in the current round; only meaningful while fighting is true, and reset to
     * null by advance and finish.
     */
    private static UUID fighterChallenger = null;
    private static UUID fighterDefender = null;
    private static boolean fighting = false;
    /**
     * Game time of the last phase change (war start, round start or round end); the tick handler
     * measures both the intermission and the round timeout from it.
     */
    private static long phaseStart = 0L;

    /**
     * Every seat holder of both schools at the moment the war was accepted. It is filled only in
     * accept and cleared in accept and finish, so seat changes during the war are not reflected.
     */
    private static final Set<UUID> PARTICIPANTS = new HashSet<>();
    /**
     * Last turf name each player was seen in, with "" for none, so the indicator message is only
     * sent when it changes.
     */
    private static final Map<UUID, String> LAST_TURF = new HashMap<>();

    /** The live war turf. Null when no war. */
    public static String activeWarTurf() { return warActive() ? warTurf : null; }

    /** Whether this player belongs to the court of either school in the live war. */
    public static boolean isParticipant(UUID id) { return warActive() && id != null && PARTICIPANTS.contains(id); }

    /**
     * Set by accept and cleared by finish; a pending challenge alone does not count as a war.
     */
    public static boolean warActive() {
        return warChallenger != null;
    }

    /**
     * Sends the message to every online player.
     */
    private static void broadcast(MinecraftServer server, String msg) {
        server.m_6846_().m_240416_(Component.m_237113_(msg), false);
    }

    /**
     * Round 0 picks the King, round 1 the Queen, and any other value the Jack.
     */
    private static java.util.UUID seatHolder(SchoolData.School s, int round) {
        return round == 0 ? s.kingId : round == 1 ? s.queenId : s.jackId;
    }

    /** The seat's holder, only if present on the contested turf. Returns null if absent. */
    private static ServerPlayer presentFighter(MinecraftServer server, SchoolData.School s, int round) {
        // Returns null if the seat is empty, the holder is offline, the war turf no longer exists,
        // or the holder stands outside it; startRound treats null as the school fielding no one.
        UUID id = seatHolder(s, round);
        if (id == null) return null;
        ServerPlayer p = server.m_6846_().m_11259_(id);
        if (p == null) return null;
        TurfData.Turf t = TurfData.get(server).byName(warTurf);
        if (t == null) return null;
        // Containment is tested with the player's dimension id as a string plus their x, y and z.
        return t.contains(p.m_9236_().m_46472_().m_135782_().toString(), p.m_20185_(), p.m_20186_(), p.m_20189_()) ? p : null;
    }

    // ---- staking a claim --------------------------------------------------------------------

    /** A King stakes a claim on the ground they stand on. */
    public static boolean claim(ServerPlayer king, String name) {
        MinecraftServer server = king.m_20194_();
        if (server == null) return false;
        SchoolData.School s = SchoolData.get(server).byMember(king.m_20148_());
        // Only the King of the player's own school may claim, and the new turf is owned by that
        // school.
        if (s == null || !king.m_20148_().equals(s.kingId)) {
            king.m_5661_(Component.m_237113_("§cOnly a King may stake a claim for a school."), false);
            return false;
        }
        // Lower-cases the name and strips every character outside a-z, 0-9 and underscore, so
        // "North Side!" becomes "northside"; a name made only of other characters ends up empty
        // and is rejected.
        String clean = name.toLowerCase().replaceAll("[^a-z0-9_]", "");
        if (clean.isEmpty() || clean.length() > 16) {
            king.m_5661_(Component.m_237113_("§cTurf name must be 1 to 16 letters, numbers, or underscores."), false);
            return false;
        }
        TurfData data = TurfData.get(server);
        // The cap counts every stored turf, whoever owns it.
        if (data.all().size() >= MAX_TURFS) {
            king.m_5661_(Component.m_237113_("§cThe world already holds as much claimed turf as it can."), false);
            return false;
        }
        if (data.byName(clean) != null) {
            king.m_5661_(Component.m_237113_("§cThat turf name is taken."), false);
            return false;
        }
        String dim = king.m_9236_().m_46472_().m_135782_().toString();
        // The overlap test uses only the King's current position against existing turfs.
        TurfData.Turf overlap = data.containing(dim, king.m_20185_(), king.m_20186_(), king.m_20189_());
        if (overlap != null) {
            king.m_5661_(Component.m_237113_("§cThis ground is already part of turf §f" + overlap.name + "§c."), false);
            return false;
        }
        data.create(clean, dim, king.m_20185_(), king.m_20186_(), king.m_20189_(), s.id);
        broadcast(server, "§6⚔ " + s.display() + " has claimed the turf of §f" + clean + "§6, staked by " + king.m_7755_().getString() + ".");
        return true;
    }

    // ---- challenge --------------------------------------------------------------------------

    /** An enemy King calls a turf war on a turf they stand on. */
    public static boolean challenge(ServerPlayer king, String turfName) {
        MinecraftServer server = king.m_20194_();
        if (server == null) return false;
        // Only one war may run at a time, though a challenge can still be issued while another is
        // merely pending.
        if (warActive()) {
            king.m_5661_(Component.m_237113_("§cA turf war is already underway."), false);
            return false;
        }
        SchoolData data = SchoolData.get(server);
        SchoolData.School mine = data.byMember(king.m_20148_());
        if (mine == null || !king.m_20148_().equals(mine.kingId)) {
            king.m_5661_(Component.m_237113_("§cOnly a King may call a turf war."), false);
            return false;
        }
        TurfData turfs = TurfData.get(server);
        // Lookup lower-cases the name but does not strip characters as claim does.
        TurfData.Turf t = turfs.byName(turfName.toLowerCase());
        if (t == null) {
            king.m_5661_(Component.m_237113_("§cNo turf by that name. Try §f/unorigin turf list§c."), false);
            return false;
        }
        // An empty owner string marks an unclaimed turf.
        if (t.owner.isEmpty()) {
            king.m_5661_(Component.m_237113_("§cThat turf is unclaimed. Stake it with §f/unorigin turf claim§c."), false);
            return false;
        }
        if (t.owner.equals(mine.id)) {
            king.m_5661_(Component.m_237113_("§cYour school already holds that turf."), false);
            return false;
        }
        // The challenger must stand on the contested turf.
        if (!t.contains(king.m_9236_().m_46472_().m_135782_().toString(), king.m_20185_(), king.m_20186_(), king.m_20189_())) {
            king.m_5661_(Component.m_237113_("§cYou must stand on the turf you are challenging for."), false);
            return false;
        }
        SchoolData.School holder = data.school(t.owner);
        if (holder.kingId == null) {
            king.m_5661_(Component.m_237113_("§cThat school has no King to answer you."), false);
            return false;
        }
        // The defending King must be online to answer.
        ServerPlayer rival = server.m_6846_().m_11259_(holder.kingId);
        if (rival == null) {
            king.m_5661_(Component.m_237113_("§cThe defending King is not online."), false);
            return false;
        }
        pendingChallenger = mine.id;
        pendingDefender = holder.id;
        pendingTurf = t.name;
        // The offer expires once more than OFFER_TICKS of game time pass without an accept.
        pendingAt = server.m_129783_().m_46467_();
        broadcast(server, "§6⚔ " + mine.display() + " calls a turf war against " + holder.display() + " for §f" + t.name + "§6. Best of three: King, Queen, Jack.");
        rival.m_5661_(Component.m_237113_("§eYour turf is contested. Answer with §f/unorigin turf accept§e while standing on it."), false);
        return true;
    }

    /** The defending King accepts; the war opens. */
    public static boolean accept(ServerPlayer king) {
        MinecraftServer server = king.m_20194_();
        if (server == null) return false;
        // The check reads pendingDefender, so it fails once the offer has timed out or been
        // accepted.
        if (pendingDefender == null) {
            king.m_5661_(Component.m_237113_("§cThere is no challenge to answer."), false);
            return false;
        }
        SchoolData data = SchoolData.get(server);
        SchoolData.School mine = data.byMember(king.m_20148_());
        // The caller must be the King of the school named as defender, not just any member.
        if (mine == null || !mine.id.equals(pendingDefender) || !king.m_20148_().equals(mine.kingId)) {
            king.m_5661_(Component.m_237113_("§cOnly the defending King may answer."), false);
            return false;
        }
        // The defending King must stand on the contested turf to answer.
        TurfData.Turf t = TurfData.get(server).byName(pendingTurf);
        if (t == null || !t.contains(king.m_9236_().m_46472_().m_135782_().toString(), king.m_20185_(), king.m_20186_(), king.m_20189_())) {
            king.m_5661_(Component.m_237113_("§cYou must stand on the contested turf to answer."), false);
            return false;
        }
        // Moves the offer into the war fields and clears it, so the same offer cannot be accepted
        // twice.
        warChallenger = pendingChallenger;
        warDefender = pendingDefender;
        warTurf = pendingTurf;
        pendingChallenger = null;
        pendingDefender = null;
        pendingTurf = null;
        warRound = 0;
        scoreChallenger = 0;
        scoreDefender = 0;
        fighting = false;
        // Starting the clock here makes the first round begin after INTERMISSION_TICKS, checked by
        // the tick handler.
        phaseStart = server.m_129783_().m_46467_();
        PARTICIPANTS.clear();
        // Track both schools' whole court; only those present on the ground fight.
        for (String sid : new String[]{warChallenger, warDefender}) {
            SchoolData.School s = data.school(sid);
            for (int r = 0; r < 3; r++) {
                java.util.UUID u = seatHolder(s, r);
                if (u != null) PARTICIPANTS.add(u);
            }
        }
        broadcast(server, "§6⚔ The turf war for §f" + warTurf + "§6 begins. " + data.school(warChallenger).display() + " attacks " + data.school(warDefender).display() + ".");
        broadcast(server, "§7Royals are shielded until their round is called. Concede with §f/unorigin turf yield§7.");
        return true;
    }

    private static void startRound(MinecraftServer server) {
        SchoolData data = SchoolData.get(server);
        SchoolData.School cs = data.school(warChallenger);
        SchoolData.School ds = data.school(warDefender);
        ServerPlayer a = presentFighter(server, cs, warRound);
        ServerPlayer b = presentFighter(server, ds, warRound);
        String seat = ROUND_SEATS[warRound];
        // When one or both seats are missing, the round is scored at once through advance, which
        // also moves warRound on. Example: if neither side fields a King, the score stays 0-0 and
        // the Queen round follows after the next intermission.
        if (a == null && b == null) { broadcast(server, "§7Neither school fields a " + seat + ". The round is void."); advance(server, 0); return; }
        if (a == null) { broadcast(server, "§6" + ds.display() + " takes the " + seat + " round by default. " + cs.display() + " fields no one."); advance(server, 2); return; }
        if (b == null) { broadcast(server, "§6" + cs.display() + " takes the " + seat + " round by default. " + ds.display() + " fields no one."); advance(server, 1); return; }
        fighterChallenger = a.m_20148_();
        fighterDefender = b.m_20148_();
        // Setting fighting and phaseStart starts the ROUND_TICKS timeout and switches onHurt from
        // blocking all participant damage to allowing the fighter pair.
        fighting = true;
        phaseStart = server.m_129783_().m_46467_();
        // Both fighters get a tag, which clearFighterTags removes at round end.
        a.m_20049_("un_origin.turf_fighter");
        b.m_20049_("un_origin.turf_fighter");
        broadcast(server, "§6⚔ " + seat + " round: §f" + a.m_7755_().getString() + "§6 versus §f" + b.m_7755_().getString() + "§6.");
    }

    /** Record a round result (0 = void, 1 = challenger took it, 2 = defender took it). */
    private static void advance(MinecraftServer server, int winnerSide) {
        // Side 0 (void) adds to neither score.
        if (winnerSide == 1) scoreChallenger++;
        if (winnerSide == 2) scoreDefender++;
        clearFighterTags(server);
        fighting = false;
        fighterChallenger = null;
        fighterDefender = null;
        // The round counter moves on before the finish check, so after the Jack round it reads 3.
        warRound++;
        phaseStart = server.m_129783_().m_46467_();
        SchoolData data = SchoolData.get(server);
        broadcast(server, "§7Score: " + data.school(warChallenger).display() + " " + scoreChallenger + " §8- §7" + scoreDefender + " " + data.school(warDefender).display());
        // Example: the challenger wins King and Queen, giving 2-0 after round 1, so the war ends
        // without a Jack round. At 1-1 with a void Jack round, warRound reaches 3 and finish runs
        // on a tie.
        if (scoreChallenger >= 2 || scoreDefender >= 2 || warRound >= 3) finish(server);
    }

    private static void clearFighterTags(MinecraftServer server) {
        // Only online players are scanned, so a fighter who logged out keeps the tag.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_19880_().contains("un_origin.turf_fighter")) p.m_20137_("un_origin.turf_fighter");
        }
    }

    private static void finish(MinecraftServer server) {
        SchoolData data = SchoolData.get(server);
        TurfData turfs = TurfData.get(server);
        TurfData.Turf t = turfs.byName(warTurf);
        String winner, loser;
        // A higher challenger score transfers the turf; any other outcome leaves the defender as
        // winner.
        if (scoreChallenger > scoreDefender) { winner = warChallenger; loser = warDefender; }
        else if (scoreDefender > scoreChallenger) { winner = warDefender; loser = warChallenger; }
        else { winner = warDefender; loser = warChallenger; } // a tied war keeps the turf with the defender
        // Ownership changes only if the turf still exists, while the win and loss are recorded
        // either way.
        if (t != null) t.owner = winner;
        turfs.noteWin(winner);
        turfs.noteLoss(loser);
        turfs.m_77762_();
        // Element 0 of the winner's record is used as the win streak shown here and in the turf
        // indicator.
        int streak = turfs.recordOf(winner)[0];
        broadcast(server, "§6⚔ " + data.school(winner).display() + " holds §f" + warTurf + "§6. Win streak: §f" + streak + "§6.");
        if (streak >= 2) broadcast(server, "§7" + data.school(winner).display() + " is running the map. Unaffiliated students can enroll with their principal.");
        clearFighterTags(server);
        // Clearing warChallenger ends warActive(), and clearing PARTICIPANTS makes isParticipant
        // false for everyone.
        warChallenger = null;
        warDefender = null;
        warTurf = null;
        fighting = false;
        fighterChallenger = null;
        fighterDefender = null;
        PARTICIPANTS.clear();
    }

    /** Cede the live round. */
    public static boolean concede(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        // Conceding is only possible mid-round, not during an intermission.
        if (server == null || !warActive() || !fighting) {
            player.m_5661_(Component.m_237113_("§cThere is no round to concede."), false);
            return false;
        }
        java.util.UUID id = player.m_20148_();
        // Only the two current fighters may concede, and the point goes to the other side.
        if (!id.equals(fighterChallenger) && !id.equals(fighterDefender)) {
            player.m_5661_(Component.m_237113_("§cYou are not fighting this round."), false);
            return false;
        }
        broadcast(server, "§e" + player.m_7755_().getString() + " concedes the round.");
        advance(server, id.equals(fighterChallenger) ? 2 : 1);
        return true;
    }

    // ---- veto -------------------------------------------------------------------------------

    /**
     * During a war, damage involving a participant is cancelled between rounds; within a
     * round only the two fighters may hurt each other.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // Damage tagged as bypassing invulnerability is never vetoed.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        if (!warActive()) return;
        // The victim counts only as a server player in the war courts; the attacker is any source
        // entity whose UUID is in PARTICIPANTS.
        boolean victimIn = event.getEntity() instanceof ServerPlayer v && PARTICIPANTS.contains(v.m_20148_());
        Entity src = event.getSource().m_7639_();
        boolean attackerIn = src != null && PARTICIPANTS.contains(src.m_20148_());
        // Damage with no participant on either side is left alone.
        if (!victimIn && !attackerIn) return;
        // Between rounds every hit to or from a participant is cancelled, shielding the royals.
        if (!fighting) { event.setCanceled(true); return; }
        UUID victimId = event.getEntity().m_20148_();
        boolean pairA = victimId.equals(fighterChallenger) || victimId.equals(fighterDefender);
        boolean pairB = src != null && (src.m_20148_().equals(fighterChallenger) || src.m_20148_().equals(fighterDefender));
        // Damage passes only when the victim and the source are both current fighters and not the
        // same entity. A bench royal hitting a fighter, a fighter hitting a bystander,
        // self-damage, and sourceless damage to a participant are all cancelled.
        if (!pairA || !pairB || victimId.equals(src.m_20148_())) event.setCanceled(true);
    }

    // ---- fighters leaving the round ---------------------------------------------------------

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only player deaths matter, and only while a round is being fought.
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        MinecraftServer server = victim.m_20194_();
        if (server == null || !warActive() || !fighting) return;
        UUID id = victim.m_20148_();
        // The fallen fighter's side loses the round; the deaths of other participants change
        // nothing.
        if (id.equals(fighterChallenger)) { broadcast(server, "§e" + victim.m_7755_().getString() + " falls."); advance(server, 2); }
        else if (id.equals(fighterDefender)) { broadcast(server, "§e" + victim.m_7755_().getString() + " falls."); advance(server, 1); }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // The indicator entry is dropped on every logout, so the player gets a fresh message on
        // their next check.
        LAST_TURF.remove(p.m_20148_());
        MinecraftServer server = p.m_20194_();
        if (server == null || !warActive() || !fighting) return;
        UUID id = p.m_20148_();
        // A fighter logging out loses the round just as if they had died.
        if (id.equals(fighterChallenger)) advance(server, 2);
        else if (id.equals(fighterDefender)) advance(server, 1);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;
        // All work below runs once every 20 ticks, so the timeouts and intermission resolve within
        // 20 ticks of their limits.
        if (server.m_129921_() % 20 != 0) return;
        long now = server.m_129783_().m_46467_();

        // pending offer timeout
        if (pendingDefender != null && now - pendingAt > OFFER_TICKS) {
            broadcast(server, "§7The turf challenge went unanswered.");
            pendingChallenger = null;
            pendingDefender = null;
            pendingTurf = null;
        }

        if (warActive()) {
            // The warRound < 3 guard keeps startRound from indexing past the Jack seat.
            if (!fighting && now - phaseStart >= INTERMISSION_TICKS && warRound < 3) {
                startRound(server);
            } else if (fighting) {
                TurfData.Turf t = TurfData.get(server).byName(warTurf);
                ServerPlayer a = server.m_6846_().m_11259_(fighterChallenger);
                ServerPlayer b = server.m_6846_().m_11259_(fighterDefender);
                // An offline fighter forfeits, and the challenger is checked first, so if both are
                // gone the defender takes the round.
                if (a == null || b == null) {
                    advance(server, a == null ? 2 : 1);
                } else if (t != null && !t.contains(a.m_9236_().m_46472_().m_135782_().toString(), a.m_20185_(), a.m_20186_(), a.m_20189_())) {
                    broadcast(server, "§e" + a.m_7755_().getString() + " leaves the turf."); advance(server, 2);
                } else if (t != null && !t.contains(b.m_9236_().m_46472_().m_135782_().toString(), b.m_20185_(), b.m_20186_(), b.m_20189_())) {
                    broadcast(server, "§e" + b.m_7755_().getString() + " leaves the turf."); advance(server, 1);
                } else if (now - phaseStart > ROUND_TICKS) {
                    broadcast(server, "§7The round times out with no victor.");
                    advance(server, 0);
                }
            }
        }

        // current-turf indicator
        TurfData turfs = TurfData.get(server);
        SchoolData schools = SchoolData.get(server);
        // Runs for every online player whether or not a war is on.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            TurfData.Turf t = turfs.containing(p.m_9236_().m_46472_().m_135782_().toString(), p.m_20185_(), p.m_20186_(), p.m_20189_());
            String key = t == null ? "" : t.name;
            // A player's message is sent only when the turf name under them differs from the one
            // stored for them.
            if (key.equals(LAST_TURF.getOrDefault(p.m_20148_(), ""))) continue;
            LAST_TURF.put(p.m_20148_(), key);
            // Leaving all turfs stores "" but sends no message.
            if (t == null) continue;
            if (t.owner.isEmpty()) { p.m_5661_(Component.m_237113_("§7Unclaimed turf: §f" + t.name), true); continue; }
            int streak = turfs.recordOf(t.owner)[0];
            String own = SchoolData.displayOf(t.owner);
            SchoolData.School mine = schools.byMember(p.m_20148_());
            // The colour shows how the viewer relates to the owner: yellow for their own school,
            // gold with a note for players without a school, red for a rival school.
            if (mine != null && mine.id.equals(t.owner)) p.m_5661_(Component.m_237113_("§e" + own + " turf §8| §7streak §f" + streak), true);
            else if (mine == null) p.m_5661_(Component.m_237113_("§6" + own + " turf §8| §7streak §f" + streak + " §8| §7no school of your own"), true);
            else p.m_5661_(Component.m_237113_("§c" + own + " turf §8| §7streak §f" + streak), true);
        }
    }
}
