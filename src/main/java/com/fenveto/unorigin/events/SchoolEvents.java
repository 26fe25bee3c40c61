/*
 * Runs the school membership and crown system for the schools listed in SchoolData. Principal
 * dialogue leads to onChoice and join, which enroll a player and crown the first arrival at a
 * school with no King. After that, crowns change hands through crown and takeCrown when a
 * schoolmate kills the King in onDeath. They also change in the once-per-second tick, which fills
 * vacant crowns and forfeits the crown of a King logged out past the grace window that onLoggedOut
 * starts. Kings fill and clear the Queen and Jack seats through appoint and revoke, and after most
 * changes applyTags mirrors each online player's school and seat onto entity tags.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.PrincipalEntity;
import com.fenveto.unorigin.network.DialoguePacket;
import com.fenveto.unorigin.network.UnOriginNetwork;
import com.fenveto.unorigin.school.CampusBuilder;
import com.fenveto.unorigin.school.SchoolData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * School logic: the two principals (Wellston / Agwin), the crown rules, seat appointments,
 * and the scoreboard power level as rank value.
 *
 * Crown rules:
 *  - First player into an empty school wears the crown.
 *  - A King's crown passes only on death at a schoolmate's hand. Other deaths, including
 *    those in the turf war, do not cost the crown.
 *  - A crown whose holder has been offline 24h is forfeit (checked each second).
 *  - Kings name the Queen and the Jack; "seats" = KING, QUEEN, JACK.
 *
 * Rank = power_level.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class SchoolEvents {

    /**
     * 1,728,000 ticks (20 ticks per second × 3600 × 24), compared in onServerTick against the game
     * time elapsed since onLoggedOut stored the King's logout time.
     */
    private static final long OFFLINE_GRACE_TICKS = 20L * 60 * 60 * 24; // 24 hours
    /**
     * The only seat tags applyTags manages; each is "un_origin." plus a lower-cased seat name, and
     * a player keeps at most one of them.
     */
    private static final String[] SEAT_TAGS = {"un_origin.king", "un_origin.queen", "un_origin.jack"};

    // ---- scoreboard rank -----------------------------------------------------------

    public static int powerLevel(ServerPlayer p) {
        // Rank value used by ranking: the player's score under the power_level objective, looked
        // up on the scoreboard reached through the player's level.
        ServerScoreboard sb = p.m_284548_().m_6188_();
        Objective obj = sb.m_83477_("power_level");
        // A missing objective yields 0 rather than a null dereference; ScoreboardBootstrap creates
        // power_level when the server starts.
        if (obj == null) {
            return 0;
        }
        return sb.m_83471_(p.m_6302_(), obj).m_83400_();
    }

    // ---- principal interaction -----------------------------------------------------

    private static void dialogue(ServerPlayer player, PrincipalEntity npc, String text, boolean question) {
        // Sends the line to this one player only; the last argument is 4 for principal variant 1
        // and 3 otherwise, the same coding onChoice reads as org, where 4 means agwin.
        UnOriginNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new DialoguePacket(npc.principalName(), text, question, npc.getVariant() == 1 ? 4 : 3));
    }

    /** Either an enrollment pitch or an audience. */
    public static InteractionResult onPrincipalInteract(PrincipalEntity npc, Player player) {
        // Anything that is not a ServerPlayer gets PASS and no dialogue.
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }
        MinecraftServer server = sp.m_20194_();
        if (server == null) {
            return InteractionResult.PASS;
        }
        SchoolData data = SchoolData.get(server);
        // mine is the school the player already belongs to, or null; here is the school this
        // principal stands for, found from the NPC's school id.
        SchoolData.School mine = data.byMember(sp.m_20148_());
        String id = npc.schoolId();
        SchoolData.School here = data.school(id);

        // Three cases: a member of this school gets a status audience, a member of another school
        // gets a refusal, and an unenrolled player gets the pitch, the only dialogue sent with
        // question set to true.
        if (mine != null && mine.id.equals(id)) {
            // Already enrolled here: a status audience instead of a pitch.
            String seat = mine.seatOf(sp.m_20148_());
            String standing = seat == null
                    ? "You are one of my students. Nothing more, for now."
                    : "You hold the seat of " + seat + " in my halls. Wear it well.";
            // In this branch here is the same school as mine because the ids match; an empty
            // kingName is printed as "no one".
            dialogue(sp, npc, standing + " Our crown sits with "
                    + (here.kingName.isEmpty() ? "no one" : here.kingName) + ".", false);
        } else if (mine != null) {
            dialogue(sp, npc, "You already wear another school's colors. "
                    + mine.display() + " claimed you first, and I do not poach.", false);
        } else {
            // Variant 1 gets the Agwin pitch and any other variant the Wellston one, matching the
            // coding dialogue sends.
            String lore = npc.getVariant() == 1
                    ? "Agwin does not coddle. We have no patience for potential, only for results. "
                      + "Our halls are red for a reason, and the crown here is taken, never handed down. "
                      + "Enroll, and you answer to whoever is strong enough to hold it. Will you enroll?"
                    : "Welcome to Wellston. Every school keeps a hierarchy, and pretending otherwise "
                      + "has never saved a single student. Ours crowns a King, and that King names a "
                      + "Queen and a Jack. Enroll here and your name enters our ranking. Will you enroll?";
            dialogue(sp, npc, lore, true);
        }
        // SUCCESS is returned for every server-side interaction, whichever of the three dialogues
        // was sent.
        return InteractionResult.SUCCESS;
    }

    /** Handles the answer to an enrollment question. */
    public static void onChoice(ServerPlayer player, boolean yes, int org) {
        // Only 4 selects agwin; any other org value, 3 included, selects wellston.
        String id = org == 4 ? "agwin" : "wellston";
        if (!yes) {
            player.m_5661_(Component.m_237113_("§7You decline to enroll at " + SchoolData.displayOf(id) + "."), false);
            return;
        }
        join(player, id);
    }

    /** Enroll a player and give a vacant crown to the first arrival. */
    public static boolean join(ServerPlayer player, String id) {
        MinecraftServer server = player.m_20194_();
        // Unknown school ids are rejected before SchoolData is touched.
        if (server == null || !SchoolData.isSchool(id)) {
            return false;
        }
        SchoolData data = SchoolData.get(server);
        // addMember returning false is reported as enrollment elsewhere, and the method stops
        // before any crown or tag change.
        if (!data.addMember(id, player.m_20148_(), player.m_7755_().getString())) {
            player.m_5661_(Component.m_237113_("§cYou are already enrolled at another school."), false);
            return false;
        }
        SchoolData.School s = data.school(id);
        player.m_5661_(Component.m_237113_("§e✪ You have enrolled at " + s.display() + "."), false);
        // A null kingId means the crown is vacant, so the newcomer is crowned at once; otherwise
        // they are told whom to defeat.
        if (s.kingId == null) {
            crown(server, data, s, player, s.display() + " has its first student. "
                    + player.m_7755_().getString() + " takes the crown by right of arrival.");
        } else {
            player.m_5661_(Component.m_237113_("§7The crown belongs to §6" + s.kingName
                    + "§7. Defeat them to take it."), false);
        }
        // Reapplied here so the new school tag appears even when no crown changed hands.
        applyTags(server);
        return true;
    }

    /** Hands the crown of a defeated King to the winner. */
    public static void takeCrown(MinecraftServer server, SchoolData.School s, ServerPlayer winner,
                                 String loserName, String how) {
        SchoolData data = SchoolData.get(server);
        // The winner gives up any seat they held.
        s.clearSeats(winner.m_20148_());
        // The old King's id and name are wiped before crown writes the winner's.
        s.kingId = null;
        s.kingName = "";
        crown(server, data, s, winner, winner.m_7755_().getString() + " has " + how + " "
                + loserName + " and seized the " + s.display() + " crown.");
    }

    /**
     * Shared crowning step for join, takeCrown and onServerTick: it writes the King fields, strips
     * the new King of Queen or Jack, then announces the change and refreshes tags.
     */
    private static void crown(MinecraftServer server, SchoolData data, SchoolData.School s,
                              ServerPlayer newKing, String announcement) {
        s.kingId = newKing.m_20148_();
        s.kingName = newKing.m_7755_().getString();
        // -1 marks the King as online; onServerTick only counts the grace window when
        // kingLogoutTime is 0 or more.
        s.kingLogoutTime = -1L;
        // A King cannot also be Queen/Jack.
        if (newKing.m_20148_().equals(s.queenId)) { s.queenId = null; s.queenName = ""; }
        if (newKing.m_20148_().equals(s.jackId)) { s.jackId = null; s.jackName = ""; }
        data.m_77762_();
        server.m_6846_().m_240416_(Component.m_237113_("§6♛ " + announcement), false);
        applyTags(server);
    }

    // ---- team tags -------------------------------------------------------------------

    /**
     * Re-apply per-player tags to every online player: the school tag and the seat tag
     * (KING/QUEEN/JACK move with the seat, not the body).
     */
    public static void applyTags(MinecraftServer server) {
        // Only online players are visited; an offline player's tags stay as they were until
        // onLoggedIn calls this again.
        SchoolData data = SchoolData.get(server);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            SchoolData.School s = data.byMember(p.m_20148_());
            // Exactly the tag of their school, or none.
            for (String sid : SchoolData.SCHOOL_IDS) {
                // Example: a Wellston member keeps or gains un_origin.school.wellston and loses
                // every other school tag, while a player in no school loses them all.
                String tag = "un_origin.school." + sid;
                boolean want = s != null && s.id.equals(sid);
                // Checking contains first means a player whose tags already match sees no add or
                // remove.
                if (want && !p.m_19880_().contains(tag)) p.m_20049_(tag);
                if (!want && p.m_19880_().contains(tag)) p.m_20137_(tag);
            }
            // Seat tag: exactly the one they hold, or none.
            String seat = s == null ? null : s.seatOf(p.m_20148_());
            // A seat such as QUEEN becomes un_origin.queen; with no seat wantTag stays null and
            // all three seat tags are removed.
            String wantTag = seat == null ? null : "un_origin." + seat.toLowerCase();
            for (String tag : SEAT_TAGS) {
                boolean want = tag.equals(wantTag);
                if (want && !p.m_19880_().contains(tag)) p.m_20049_(tag);
                if (!want && p.m_19880_().contains(tag)) p.m_20137_(tag);
            }
        }
    }

    // ---- court appointments (King-only, same school) ---------------------------------

    /** King appoints target to a seat ("queen" / "jack"). Returns true on success. */
    public static boolean appoint(ServerPlayer king, ServerPlayer target, String seat) {
        MinecraftServer server = king.m_20194_();
        if (server == null) return false;
        SchoolData data = SchoolData.get(server);
        SchoolData.School s = data.byMember(king.m_20148_());
        // The caller must be the King of their own school, so the court is always named within the
        // King's school.
        if (s == null || !king.m_20148_().equals(s.kingId)) {
            king.m_5661_(Component.m_237113_("§cOnly the King may name a court."), false);
            return false;
        }
        // The target must be enrolled in that same school.
        if (!s.isMember(target.m_20148_())) {
            king.m_5661_(Component.m_237113_("§cThat player is not enrolled at " + s.display() + "."), false);
            return false;
        }
        // The caller already holds kingId, so this only triggers when the King names themself.
        if (target.m_20148_().equals(s.kingId)) {
            king.m_5661_(Component.m_237113_("§cYou already hold the crown."), false);
            return false;
        }
        // The target's previous seat is cleared first, so moving a Jack to Queen leaves the Jack
        // seat empty instead of held twice.
        s.clearSeats(target.m_20148_());
        // Any seat string other than "queen" fills the Jack seat, and the seat's previous holder
        // is replaced without a message.
        if (seat.equals("queen")) {
            s.queenId = target.m_20148_();
            s.queenName = target.m_7755_().getString();
        } else {
            s.jackId = target.m_20148_();
            s.jackName = target.m_7755_().getString();
        }
        data.m_77762_();
        server.m_6846_().m_240416_(Component.m_237113_("§6♛ "
                + king.m_7755_().getString() + " names " + target.m_7755_().getString()
                + " the " + s.display() + " " + (seat.equals("queen") ? "Queen" : "Jack") + "."), false);
        applyTags(server);
        return true;
    }

    /** King dissolves the Queen/Jack seat. */
    public static boolean revoke(ServerPlayer king, String seat) {
        MinecraftServer server = king.m_20194_();
        if (server == null) return false;
        SchoolData data = SchoolData.get(server);
        SchoolData.School s = data.byMember(king.m_20148_());
        if (s == null || !king.m_20148_().equals(s.kingId)) {
            king.m_5661_(Component.m_237113_("§cOnly the King may dissolve a court."), false);
            return false;
        }
        String who;
        // As in appoint, any seat string other than "queen" targets the Jack seat; clearing an
        // already empty seat still returns true.
        if (seat.equals("queen")) {
            who = s.queenName;
            s.queenId = null;
            s.queenName = "";
        } else {
            who = s.jackName;
            s.jackId = null;
            s.jackName = "";
        }
        data.m_77762_();
        // who is the previous holder's name; an empty name means the seat was already vacant, and
        // only "Seat vacated." is shown.
        king.m_5661_(Component.m_237113_("§eSeat vacated" + (who.isEmpty() ? "." : ": " + who + " is no longer " + (seat.equals("queen") ? "Queen" : "Jack") + ".")), false);
        applyTags(server);
        return true;
    }

    /** Live ranking for a school's online members, strongest power_level first. */
    public static List<String> ranking(MinecraftServer server, SchoolData.School s) {
        // Only members currently online are collected; offline members are left out of the
        // ranking.
        List<ServerPlayer> online = new ArrayList<>();
        for (UUID u : s.members) {
            ServerPlayer p = server.m_6846_().m_11259_(u);
            if (p != null) {
                online.add(p);
            }
        }
        // Comparing b to a puts higher power_level first; the score is read again on every
        // comparison.
        online.sort((a, b) -> Integer.compare(powerLevel(b), powerLevel(a)));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < online.size(); i++) {
            ServerPlayer p = online.get(i);
            String seat = s.seatOf(p.m_20148_());
            // Scores are printed divided by 10, so 153 shows as 15.3 and 40 as 4.0; positions
            // start at 1.
            out.add("§7" + (i + 1) + ". §f" + p.m_7755_().getString() + " §8[" + powerLevel(p) / 10.0 + "]"
                    + (seat == null ? "" : " §6" + seat));
        }
        return out;
    }

    // ---- crown upkeep --------------------------------------------------------------

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        MinecraftServer server = victim.m_20194_();
        if (server == null) return;
        SchoolData data = SchoolData.get(server);
        SchoolData.School s = data.byMember(victim.m_20148_());
        // Only the death of the school's current King matters; any other death returns here.
        if (s == null || !victim.m_20148_().equals(s.kingId)) {
            return;
        }
        // A King's death in the turf war never costs the crown.
        if (TurfWarEvents.isParticipant(victim.m_20148_())) {
            // A turf war participant keeps the crown whatever killed them; this is checked before
            // the killer is examined.
            server.m_6846_().m_240416_(Component.m_237113_("§6♛ "
                    + victim.m_7755_().getString() + " falls in the turf war, but the crown is not at stake."), false);
            return;
        }
        // Only a schoolmate's hand takes the crown.
        LivingEntity killerEntity = event.getSource().m_7639_() instanceof LivingEntity le ? le : null;
        // The crown moves only when the killing entity is a ServerPlayer of the same school other
        // than the victim, so deaths to mobs, outsiders or the King's own hand leave it in place.
        if (killerEntity instanceof ServerPlayer killer && s.isMember(killer.m_20148_())
                && !killer.m_20148_().equals(victim.m_20148_())) {
            takeCrown(server, s, killer, victim.m_7755_().getString(), "struck down");
        } else {
            server.m_6846_().m_240416_(Component.m_237113_("§6♛ The "
                    + s.display() + " King fell, but the crown holds. Only a schoolmate can take it."), false);
        }
    }

    /**
     * Stores the game time at which a King logged out; onServerTick measures the grace window from
     * this value.
     */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        SchoolData data = SchoolData.get(server);
        SchoolData.School s = data.byMember(p.m_20148_());
        if (s != null && p.m_20148_().equals(s.kingId)) {
            s.kingLogoutTime = server.m_129783_().m_46467_();
            data.m_77762_();
        }
    }

    /**
     * Resets a returning King's logout time, which stops the forfeit countdown, and refreshes the
     * cached name the school keeps for the member.
     */
    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        SchoolData data = SchoolData.get(server);
        SchoolData.School s = data.byMember(p.m_20148_());
        if (s != null) {
            if (p.m_20148_().equals(s.kingId)) {
                s.kingLogoutTime = -1L;
            }
            // keep the cached display name fresh
            if (!p.m_7755_().getString().equals(s.names.get(p.m_20148_()))) {
                s.names.put(p.m_20148_(), p.m_7755_().getString());
            }
            // Called for any enrolled player, even when neither field changed.
            data.m_77762_();
        }
        // Runs on every login, enrolled or not, so tags catch up with school changes made while
        // the player was away.
        applyTags(server);
    }

    /** Every second: forfeit crowns of 24h-offline Kings; fill a vacant crown if a member is online. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the body runs once per tick rather than once per
        // phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server == null) return;
        // With 20 ticks per second this passes once a second; the checks for 200 and 100 below sit
        // behind it and so fire every 10 and every 5 seconds.
        if (server.m_129921_() % 20 != 0) {
            return; // once per second is plenty
        }
        // Make sure both campuses exist, every 10 seconds.
        if (server.m_129921_() % 200 == 0) {
            CampusBuilder.ensureCampuses(server);
        }
        SchoolData data = SchoolData.get(server);
        // The same clock onLoggedOut recorded, so now minus kingLogoutTime is the King's time away
        // in ticks.
        long now = server.m_129783_().m_46467_();
        for (String sid : SchoolData.SCHOOL_IDS) {
            SchoolData.School s = data.school(sid);
            // A vacant crown goes to the first online member in the iteration order of s.members.
            if (s.kingId == null) {
                // Vacant crown: the first online member takes it.
                ServerPlayer claimant = null;
                for (UUID u : s.members) {
                    ServerPlayer cand = server.m_6846_().m_11259_(u);
                    if (cand != null) {
                        claimant = cand;
                        break;
                    }
                }
                if (claimant != null) {
                    crown(server, data, s, claimant, claimant.m_7755_().getString()
                            + " takes the vacant " + s.display() + " crown.");
                }
            } else if (s.kingLogoutTime >= 0L && now - s.kingLogoutTime >= OFFLINE_GRACE_TICKS) {
                // King offline past the grace window: the crown passes to the first member
                // online, or stays vacant until one arrives.
                String lapsed = s.kingName;
                // The crown is vacated before an heir is sought, so with no member online it stays
                // empty and the vacant branch claims it on a later second; example: a King who
                // logged out at game time 1,000,000 forfeits once now reaches 2,728,000.
                s.kingId = null;
                s.kingName = "";
                s.kingLogoutTime = -1L;
                data.m_77762_();
                server.m_6846_().m_240416_(Component.m_237113_("§6♛ " + lapsed
                        + " has been absent too long. The " + s.display() + " crown is forfeit."), false);
                ServerPlayer heir = null;
                for (UUID u : s.members) {
                    ServerPlayer cand = server.m_6846_().m_11259_(u);
                    if (cand != null) {
                        heir = cand;
                        break;
                    }
                }
                if (heir != null) {
                    crown(server, data, s, heir, heir.m_7755_().getString()
                            + " inherits the " + s.display() + " crown as its longest standing student.");
                }
            }
        }
        // Every 100 ticks the tags of all online players are reapplied even when nothing changed.
        if (server.m_129921_() % 100 == 0) {
            applyTags(server); // keep tags in sync
        }
    }
}
