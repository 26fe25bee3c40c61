/*
 * Runs a two-player formal match for a school's crown, driven by commands and Forge events. A
 * challenge places an offer in PENDING, and accept turns it into a symmetric ACTIVE pair. While a
 * pair is active, onHurt cancels damage that crosses the pair's boundary. A yield, a death, a
 * logout, or the once-per-second check in onServerTick for timeout or separation clears both
 * directions through endMatch. All four maps are static and in memory, and they are keyed so that
 * each fighter's entry has a twin under the opponent's id.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.school.SchoolData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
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
 * The formal King-vs-Challenger match for a school's crown.
 *
 * <p>A formal match locks player-vs-player-only combat between exactly two fighters until
 * one yields, dies or leaves, or the match dissolves. A King who yields hands the throne
 * to the opponent.
 *
 * <p>State is in-memory: {@link #PENDING} (challenger to king, before acceptance) and
 * {@link #ACTIVE} (both directions once accepted). Offers expire and a fight dissolves
 * when the pair is separated or time runs out, so no one is ever stranded inside a match.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class MatchEvents {

    /** challengerId to kingId, waiting for the King to accept. */
    private static final Map<UUID, UUID> PENDING = new HashMap<>();
    /**
     * Challenger id to the game time the offer was made. It is kept in step with PENDING and read
     * only by the expiry sweep.
     */
    private static final Map<UUID, Long> PENDING_AT = new HashMap<>();
    /** fighterId to opponentId once accepted; maintained symmetric (both directions). */
    private static final Map<UUID, UUID> ACTIVE = new HashMap<>();
    /**
     * Fighter id to the game time the match began. Both fighters get the same value, so a pair
     * appears twice when onServerTick iterates.
     */
    private static final Map<UUID, Long> ACTIVE_AT = new HashMap<>();

    /**
     * Blocks between challenger and King, checked both when the offer is made and again on
     * acceptance.
     */
    private static final double PROPOSE_RANGE = 14.0;
    /**
     * Wider than PROPOSE_RANGE, so a fight can move around without dissolving; past 40 blocks, or
     * in different levels, the match ends.
     */
    private static final double LEASH_RANGE = 40.0;
    /**
     * 600 ticks, which is 30 seconds at 20 ticks per second, before an unanswered offer is
     * dropped.
     */
    private static final long OFFER_TICKS = 20L * 30;
    /**
     * 3600 ticks, which is three minutes at 20 ticks per second, of match time before it ends with
     * no victor.
     */
    private static final long MATCH_TICKS = 20L * 60 * 3;

    /** True while the player is locked in a formal match. */
    public static boolean inMatch(UUID id) {
        return ACTIVE.containsKey(id);
    }

    /** The ids currently locked in a formal match. */
    public static Set<UUID> activeFighters() {
        // A read-only view over ACTIVE's live key set, so callers see later changes but cannot
        // edit the map.
        return Collections.unmodifiableSet(ACTIVE.keySet());
    }

    /**
     * Either player may be offline, so each send is guarded by its own null check.
     */
    private static void tellBoth(MinecraftServer s, UUID a, UUID b, String msg) {
        ServerPlayer pa = s.m_6846_().m_11259_(a);
        ServerPlayer pb = s.m_6846_().m_11259_(b);
        Component c = Component.m_237113_(msg);
        if (pa != null) pa.m_5661_(c, false);
        if (pb != null) pb.m_5661_(c, false);
    }

    /**
     * Removes both directions together, which keeps ACTIVE symmetric. The map entries go even for
     * offline players, but the marker counterpart to accept's step is applied only to fighters
     * still online.
     */
    private static void endMatch(MinecraftServer s, UUID a, UUID b) {
        ACTIVE.remove(a);
        ACTIVE.remove(b);
        ACTIVE_AT.remove(a);
        ACTIVE_AT.remove(b);
        ServerPlayer pa = s.m_6846_().m_11259_(a);
        ServerPlayer pb = s.m_6846_().m_11259_(b);
        if (pa != null) pa.m_20137_("un_origin.formal_match");
        if (pb != null) pb.m_20137_("un_origin.formal_match");
    }

    /** A challenger offers a formal match to the King. Returns false if not allowed. */
    public static boolean challenge(ServerPlayer challenger) {
        // The challenger must be in a match-free state, be enrolled at a school with a King, not
        // be that King, and stand within 14 blocks of an online, unengaged King. The first check
        // that fails sends its message and returns false.
        MinecraftServer s = challenger.m_20194_();
        if (s == null) return false;
        if (inMatch(challenger.m_20148_())) {
            challenger.m_5661_(Component.m_237113_("§cYou are already in a formal match."), false);
            return false;
        }
        SchoolData data = SchoolData.get(s);
        SchoolData.School mine = data.byMember(challenger.m_20148_());
        if (mine == null) {
            challenger.m_5661_(Component.m_237113_("§cYou are not enrolled at a school."), false);
            return false;
        }
        if (mine.kingId == null) {
            challenger.m_5661_(Component.m_237113_("§cThe throne is empty. There is no King to challenge."), false);
            return false;
        }
        if (challenger.m_20148_().equals(mine.kingId)) {
            challenger.m_5661_(Component.m_237113_("§cYou already hold the crown."), false);
            return false;
        }
        ServerPlayer king = s.m_6846_().m_11259_(mine.kingId);
        if (king == null || king.m_9236_() != challenger.m_9236_() || king.m_20270_(challenger) > PROPOSE_RANGE) {
            challenger.m_5661_(Component.m_237113_("§cThe King must be nearby to accept a formal challenge."), false);
            return false;
        }
        if (inMatch(king.m_20148_())) {
            challenger.m_5661_(Component.m_237113_("§cThe King is already fighting."), false);
            return false;
        }
        // PENDING is keyed by challenger, so a repeat challenge overwrites the earlier one and
        // restarts its timer. Several challengers may name the same King.
        PENDING.put(challenger.m_20148_(), king.m_20148_());
        PENDING_AT.put(challenger.m_20148_(), s.m_129783_().m_46467_());
        challenger.m_5661_(Component.m_237113_(
                "§eYou have formally challenged §6" + mine.kingName + "§e for the crown."), false);
        king.m_5661_(Component.m_237113_(
                "§e♛ " + challenger.m_7755_().getString() + " challenges you for the " + mine.display()
                        + " crown. Use §f/unorigin school accept§e."), false);
        return true;
    }

    /** The King accepts, opening the formal match. */
    public static boolean accept(ServerPlayer king) {
        MinecraftServer s = king.m_20194_();
        if (s == null) return false;
        if (inMatch(king.m_20148_())) {
            king.m_5661_(Component.m_237113_("§cYou are already in a formal match."), false);
            return false;
        }
        UUID challengerId = null;
        // If several offers name this King, the first one the HashMap iteration reaches is taken,
        // in no guaranteed order. The other offers remain until they expire.
        for (Map.Entry<UUID, UUID> e : PENDING.entrySet()) {
            if (e.getValue().equals(king.m_20148_())) {
                challengerId = e.getKey();
                break;
            }
        }
        if (challengerId == null) {
            king.m_5661_(Component.m_237113_("§cNo one has challenged you."), false);
            return false;
        }
        ServerPlayer challenger = s.m_6846_().m_11259_(challengerId);
        // The offer is removed before the distance check, so an accept that fails because the
        // challenger wandered off still uses up that offer.
        PENDING.remove(challengerId);
        PENDING_AT.remove(challengerId);
        if (challenger == null || challenger.m_9236_() != king.m_9236_() || challenger.m_20270_(king) > PROPOSE_RANGE) {
            king.m_5661_(Component.m_237113_("§cYour challenger is no longer nearby."), false);
            return false;
        }
        // Both directions and both start times are written with one shared value, which
        // onServerTick relies on when it pairs the entries.
        long now = s.m_129783_().m_46467_();
        ACTIVE.put(king.m_20148_(), challengerId);
        ACTIVE.put(challengerId, king.m_20148_());
        ACTIVE_AT.put(king.m_20148_(), now);
        ACTIVE_AT.put(challengerId, now);
        king.m_20049_("un_origin.formal_match");
        challenger.m_20049_("un_origin.formal_match");
        s.m_6846_().m_240416_(Component.m_237113_(
                "§6♛ A formal match begins: " + king.m_7755_().getString()
                        + " defends the crown against " + challenger.m_7755_().getString() + "."), false);
        tellBoth(s, king.m_20148_(), challengerId,
                "§7Outside interference is sealed off. Yield with §f/unorigin school yield§7.");
        return true;
    }

    /**
     * Yield/concede. A KING's yield vacates the throne for the opponent; a CHALLENGER's
     * yield simply ends the match with the King retaining.
     */
    public static boolean yieldMatch(ServerPlayer player) {
        MinecraftServer s = player.m_20194_();
        if (s == null) return false;
        // The opponent and the school are read before endMatch clears the pair.
        UUID other = ACTIVE.get(player.m_20148_());
        if (other == null) {
            player.m_5661_(Component.m_237113_("§cYou are not in a formal match."), false);
            return false;
        }
        ServerPlayer opponent = s.m_6846_().m_11259_(other);
        SchoolData data = SchoolData.get(s);
        SchoolData.School mine = data.byMember(player.m_20148_());
        endMatch(s, player.m_20148_(), other);
        // The crown changes hands only when the yielder is the King of their own school and the
        // opponent is online. Every other case, including a King yielding to an offline opponent,
        // falls through to the "crown holds" broadcast.
        if (mine != null && player.m_20148_().equals(mine.kingId) && opponent != null) {
            SchoolEvents.takeCrown(s, mine, opponent, player.m_7755_().getString(), "outlasted");
            return true;
        }
        s.m_6846_().m_240416_(Component.m_237113_(
                "§6♛ " + player.m_7755_().getString() + " yields. The crown holds."), false);
        return true;
    }

    /** Two-party lock: only the pair can deal or receive harm during the fight. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // damage that bypasses invulnerability is never blocked
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        // First rule: a fighter takes damage only when the source entity is the opponent. Damage
        // with no source entity is cancelled as well.
        if (event.getEntity() instanceof ServerPlayer victim && inMatch(victim.m_20148_())) {
            UUID opp = ACTIVE.get(victim.m_20148_());
            Entity src = event.getSource().m_7639_();
            if (src == null || !src.m_20148_().equals(opp)) {
                event.setCanceled(true);
                return;
            }
        }
        // Second rule: a fighter's attacks land only on the opponent. Hitting a bystander or a mob
        // is cancelled too.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker && inMatch(attacker.m_20148_())) {
            UUID opp = ACTIVE.get(attacker.m_20148_());
            if (!event.getEntity().m_20148_().equals(opp)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /** A fighter's death ends the match. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // A death ends the match with no crown change and no message. Only a yield can pass the
        // throne.
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        MinecraftServer s = victim.m_20194_();
        if (s == null) return;
        UUID other = ACTIVE.get(victim.m_20148_());
        if (other == null) return;
        endMatch(s, victim.m_20148_(), other);
    }

    /** Never strand a player: dissolve a fight if anyone logs out. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        MinecraftServer s = p.m_20194_();
        if (s == null) return;
        // Only offers this player made are dropped. Offers naming them as King stay until they
        // expire or are accepted.
        PENDING.remove(p.m_20148_());
        PENDING_AT.remove(p.m_20148_());
        UUID other = ACTIVE.get(p.m_20148_());
        if (other == null) return;
        endMatch(s, p.m_20148_(), other);
        ServerPlayer opp = s.m_6846_().m_11259_(other);
        if (opp != null) opp.m_5661_(Component.m_237113_("§eYour opponent left. The match is void."), false);
    }

    /**
     * Sweeps the offer and match maps for expiry and separation, pacing itself to one pass every
     * 20 server ticks.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer s = event.getServer();
        if (s == null) return;
        // Runs only when the server tick counter is a multiple of 20.
        if ((s.m_129921_() % 20) != 0) return;
        // Read from the same clock that challenge and accept stamp with. For example, an offer at
        // 1000 is dropped on the first sweep where now exceeds 1600.
        long now = s.m_129783_().m_46467_();

        // expire stale offers
        List<UUID> expired = new ArrayList<>();
        // Ids are collected first and removed afterwards, because removing from a HashMap while
        // iterating its entry set would throw.
        for (Map.Entry<UUID, Long> e : PENDING_AT.entrySet()) {
            if (now - e.getValue() > OFFER_TICKS) expired.add(e.getKey());
        }
        for (UUID id : expired) {
            PENDING.remove(id);
            PENDING_AT.remove(id);
            ServerPlayer p = s.m_6846_().m_11259_(id);
            if (p != null) p.m_5661_(Component.m_237113_("§7Your challenge expired unanswered."), false);
        }

        // dissolve fights that time out, lose a side, or get separated
        List<UUID> toEnd = new ArrayList<>();
        // Each pair is visited twice, once per fighter, so both ids can land in toEnd.
        for (Map.Entry<UUID, Long> e : ACTIVE_AT.entrySet()) {
            UUID id = e.getKey();
            UUID other = ACTIVE.get(id);
            if (other == null) { toEnd.add(id); continue; }
            if (now - e.getValue() > MATCH_TICKS) { toEnd.add(id); continue; }
            ServerPlayer a = s.m_6846_().m_11259_(id);
            ServerPlayer b = s.m_6846_().m_11259_(other);
            // A missing player, a different level, or a distance over 40 blocks each end the
            // match.
            if (a == null || b == null || a.m_9236_() != b.m_9236_() || a.m_20270_(b) > LEASH_RANGE) toEnd.add(id);
        }
        for (UUID id : toEnd) {
            UUID other = ACTIVE.get(id);
            // The twin id of an already-ended pair finds no opponent here, so the no-victor
            // message goes out only once per pair. For example, when A and B time out, A's turn
            // ends the match and B's turn only clears leftovers.
            if (other == null) { ACTIVE.remove(id); ACTIVE_AT.remove(id); continue; }
            tellBoth(s, id, other, "§eThe formal match ends with no victor.");
            endMatch(s, id, other);
        }
    }
}
