/*
 * Runs a per-player contract questline for one faction and keeps every piece of quest state in
 * scoreboard objectives, read and written through score and setScore. Right-clicks on Valerie go
 * through onValerieInteract, which pitches membership (answered in onChoice), takes item
 * deliveries, pays out through claimRewards or reports status. Kill credit arrives through onDeath
 * and progress. onPlayerTick checks every 100 ticks for an overdue open contract (punish) or, once
 * eq_next has passed near the start of a day, issues a new one with assignQuest. eq_state goes 0
 * (open), then 1 (fulfilled, awaiting pay), then 2 (closed with eq_id reset to 0).
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.entity.ValerieEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.init.ModItems;
import com.fenveto.unorigin.network.DialoguePacket;
import com.fenveto.unorigin.network.UnOriginNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * EMBER questline — Valerie as the operative-handler. Non-members are offered EMBER membership:
 * accept and she issues contracts, decline and EMBER agents ambush the player. Members receive
 * contracts (kill a marked target, slay Spectre operatives, deliver blood samples, raid Spectre
 * guards, recover Disablers, defend the relay) with a one-day deadline and item rewards.
 * Miss a deadline and hostile agents descend.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EmberQuests {

    // ── Objectives ────────────────────────────────────────────────────────────
    // 0 none · 1 KILL_AMP bounty · 2 SLAY_SPECTRE 8 · 3 DELIVER_BLOOD 3 · 4 RAID_SPECTRE 6
    // 5 FIND_DISABLERS 2 · 6 DEFEND_RELAY 3
    private static final int[] TARGETS  = {0, 1, 8, 3, 6, 2, 3};
    /**
     * 20 ticks × 60 × 20 = 24000 ticks, the same length as the day cycle that onPlayerTick takes
     * modulo 24000; an open contract expires once the game time passes eq_start by this much.
     */
    private static final int   DEADLINE = 20 * 60 * 20;   // one in-game day to fulfil
    /**
     * 48000 ticks are added to the game time when a contract closes, whether it was paid or
     * punished, to get eq_next.
     */
    private static final int   NEXT_GAP = 20 * 60 * 40;   // two in-game days between contracts
    /**
     * A bounty tag carries the target's display name after this prefix, so target "Rook" gives
     * "un_origin.bounty.Rook"; bountyName, clearBounty and onDeath all rely on this format.
     */
    private static final String BOUNTY_PREFIX = "un_origin.bounty.";

    // ── Contract descriptions ─────────────────────────────────────────────────
    private static String desc(int id) {
        // Ids match the TARGETS indices; 0 and any other id outside 1..6 give the standby line,
        // which is what onChoice shows when assignQuest returns 0.
        return switch (id) {
            case 1 -> "Sanction: eliminate the marked target. Make it look like the world did it.";
            case 2 -> "Purge 8 Spectre operatives. Their interference costs us money.";
            case 3 -> "Deliver 3 blood samples to me. NXGen wants fresh specimens.";
            case 4 -> "Raid the Spectre tower. Put down 6 of their guards.";
            case 5 -> "Recover 2 Disablers and hand them over. We reverse-engineer their toys.";
            case 6 -> "Defend our NXGen relay through three Spectre assault waves. Do not let it fall.";
            default -> "Stand by for contract.";
        };
    }

    // ── Member interaction ────────────────────────────────────────────────────

    /** Valerie right-click router. Non-members get a recruitment pitch + Yes/No dialogue;
     *  members turn in / receive contracts. */
    public static net.minecraft.world.InteractionResult onValerieInteract(ValerieEntity valerie, Player user) {
        // Only the server-side player goes on; elsewhere PASS leaves the interaction unconsumed.
        if (!(user instanceof ServerPlayer sp)) return net.minecraft.world.InteractionResult.PASS;

        // Spectre members are off-limits to EMBER recruitment.
        if (score(sp, "un_origin.spectre_member") == 1) {
            // The Spectre check runs before the membership check, so a player with both scores set
            // gets this refusal.
            sendDialogue(sp, "We know whose leash you wear, Spectre dog. There's nothing for you here."
                    + " Leave before I reconsider the terms of your visit.", false);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }

        // score returns 0 when the objective is missing, so without that objective every player is
        // treated as a non-member.
        boolean member = score(sp, "un_origin.ember_member") == 1;
        if (!member) {
            // First-time offer vs a re-pitch after they said no.
            String greet = sp.m_19880_().contains("un_origin.ember_declined")
                    ? "Back again. Reconsidered? Wise - the last demonstration was a courtesy."
                    + " EMBER's offer stands one more time. Do you want to join EMBER?" :
                    "NXGen flagged you months ago. High-tiers either work for EMBER, or EMBER processes"
                    + " them - I handle both outcomes personally. The pay is Amplifiers, the work is quiet,"
                    + " and the alternative is standing in front of me. Do you want to join EMBER?";
            // true marks this as the Yes/No prompt; nothing changes on the server until the answer
            // reaches onChoice.
            sendDialogue(sp, greet, true);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }

        // ── Member: contract turn-in / status ──
        int id = score(sp, "un_origin.eq_id");
        int state = score(sp, "un_origin.eq_state");

        // Delivery-type quest: feeding her the items counts toward the quota.
        if (state == 0 && (id == 3 || id == 5)) {
            // Deliveries count only from the main-hand stack and only while the contract is open.
            net.minecraft.world.item.ItemStack held = sp.m_21205_();
            boolean match = (id == 3 && held.m_150930_(ModItems.SYRINGE_BLOOD.get()))
                         || (id == 5 && held.m_150930_(ModItems.DISABLER.get()));
            if (match) {
                int prog = score(sp, "un_origin.eq_prog");
                // need is what is still owed, so a larger stack is only partly used: id 3, prog 1,
                // holding 5 samples gives need 2, take 2, three left in hand, prog 3.
                int need = TARGETS[id] - prog;
                int take = Math.min(need, held.m_41613_());
                held.m_41774_(take); prog += take;
                setScore(sp, "un_origin.eq_prog", prog);
                // Reaching the quota only sets state 1 and returns; the pay comes from the state
                // == 1 branch on the player's next right-click.
                if (prog >= TARGETS[id]) {
                    setScore(sp, "un_origin.eq_state", 1);
                    sendDialogue(sp, "That's the full delivery. Speak to me again for your pay.", false);
                } else sendDialogue(sp, "That's " + prog + " of " + TARGETS[id] + ". EMBER doesn't pay for half shipments.", false);
                return net.minecraft.world.InteractionResult.SUCCESS;
            }
        }
        // A fulfilled contract pays out whatever the player is holding.
        if (state == 1) {
            claimRewards(sp, id);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        // Open contracts of every kind, including the relay defence and deliveries made without
        // the right item in hand, end up in this status line.
        if (id > 0 && state == 0) {
            int prog = score(sp, "un_origin.eq_prog");
            String extra = id == 1 ? (" Target: " + bountyName(sp) + ".") : "";
            sendDialogue(sp, "Your contract: " + desc(id) + extra + " Progress: " + prog + " of " + TARGETS[id]
                + ". The clock doesn't care about excuses.", false);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        // Reached with id 0 or state 2, that is while waiting for the next contract.
        sendDialogue(sp, "No open contracts. Keep your syringes clean - I'll be in touch.", false);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    /** Handles the player's answer to the membership offer. */
    public static void onChoice(ServerPlayer sp, boolean yes) {
        // These guards make a late or repeated answer from someone who already joined either side
        // do nothing.
        if (score(sp, "un_origin.ember_member") == 1) return;
        if (score(sp, "un_origin.spectre_member") == 1) return;
        if (!yes) {
            // The declined tag only changes the greeting; the player stays a non-member and can
            // still accept on a later visit.
            sp.m_20049_("un_origin.ember_declined");
            sendDialogue(sp, "Wrong answer.", false);
            declineAmbush(sp);
            return;
        }
        // Membership is stored before assignQuest, which reads config and can return 0, leaving a
        // member with no contract until onPlayerTick issues one.
        setScore(sp, "un_origin.ember_member", 1);
        // remote = false skips the chat message because the welcome dialogue below already carries
        // the description.
        int id = assignQuest(sp, false); // first contract immediately
        String extra = id == 1 ? (" Target: " + bountyName(sp) + ".") : "";
        sendDialogue(sp, "Smart. Welcome to EMBER. Our agents won't touch you again - you're on the payroll now."
            + " Your first contract: " + desc(id) + extra + " You have one day. EMBER pays well and forgets nothing.", false);
    }

    // ── Decline ambush — Valerie's stance change ─────────────────────────────
    private static void declineAmbush(ServerPlayer sp) {
        if (!(sp.m_9236_() instanceof ServerLevel level)) return;
        // Five agents appear 10 to 14 blocks away and three leaders 1 to 5 blocks away, all
        // targeting the player.
        for (int i = 0; i < 5; i++) spawnJumper(level, sp, ModEntities.AGENT.get(), 10, 4);
        for (int i = 0; i < 3; i++) spawnJumper(level, sp, ModEntities.AGENT_LEADER.get(), 1, 4);
        // Valerie entities within 24 blocks turn hostile too.
        List<ValerieEntity> reps = level.m_45976_(ValerieEntity.class,
            sp.m_20191_().m_82400_(24));
        // Every Valerie within 24 blocks of the player's bounding box switches to hostile mode and
        // targets the player.
        for (ValerieEntity v : reps) { v.setHostileMode(true); v.m_6710_(sp); }
    }

    /** Spawns an agent at a random free spot around the player (falls back to the player's position) and targets them. */
    private static void spawnJumper(ServerLevel level, ServerPlayer sp, net.minecraft.world.entity.EntityType<AgentEntity> type, double minDist, double band) {
        // If the entity type yields no instance, nothing is spawned.
        AgentEntity g = type.m_20615_(level);
        if (g == null) return;
        double px = sp.m_20185_(), pz = sp.m_20189_();
        // Up to four random tries; a spot is taken only when the block there and the one above
        // both pass the free-space check.
        for (int attempt = 0; attempt < 4; attempt++) {
            double ang = sp.m_217043_().m_188500_() * Math.PI * 2;
            // The distance lies in [minDist, minDist + band), so minDist 10 with band 4 gives 10
            // to under 14 blocks.
            double dist = minDist + sp.m_217043_().m_188500_() * band;
            double tx = sp.m_20185_() + Math.cos(ang) * dist, tz = sp.m_20189_() + Math.sin(ang) * dist;
            net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.m_274561_(tx, sp.m_20186_(), tz);
            if (level.m_8055_(bp).m_60795_() && level.m_8055_(bp.m_7494_()).m_60795_()) { px = tx; pz = tz; break; }
        }
        // The height is always the player's; if all four tries fail, the entity spawns on the
        // player's own x and z.
        g.m_7678_(px, sp.m_20186_(), pz, sp.m_217043_().m_188501_() * 360f, 0);
        // Every spawned hunter carries the enforcer tag so other code can tell these agents apart.
        g.m_20049_("un_origin.enforcer");
        level.m_7967_(g);
        // The target is set after the entity joins the level.
        g.m_6710_(sp);
    }

    // ── Contract lifecycle ────────────────────────────────────────────────────
    /** Bounty target name stored in the hunter's bounty tag, or "unknown". */
    private static String bountyName(ServerPlayer sp) {
        // The first tag with the prefix wins; with no such tag the name is "unknown".
        for (String t : sp.m_19880_()) if (t.startsWith(BOUNTY_PREFIX)) return t.substring(BOUNTY_PREFIX.length());
        return "unknown";
    }

    private static void clearBounty(ServerPlayer sp) {
        // Matching tags are gathered first and removed afterwards, so the tag collection is not
        // changed while it is being iterated.
        List<String> rem = new ArrayList<>();
        for (String t : sp.m_19880_()) if (t.startsWith(BOUNTY_PREFIX)) rem.add(t);
        for (String t : rem) sp.m_20137_(t);
    }

    /**
     * Pick a random bounty target — any other non-creative, non-spectator, non-member player
     * whose apparent power level is at least 50. Players with the power-disabled tag are skipped.
     */
    private static ServerPlayer pickBountyTarget(ServerPlayer hunter) {
        List<ServerPlayer> candidates = new ArrayList<>();
        // Candidates come from every online player on the server.
        for (ServerPlayer other : hunter.f_8924_.m_6846_().m_11314_()) {
            if (other == hunter || other.m_7500_() || other.m_5833_()) continue;
            if (score(other, "un_origin.ember_member") == 1) continue;     // don't hunt our own
            if (other.m_19880_().contains("un_origin.power_disabled")) continue; // contained targets aren't sanctioned kills
            int apparent = score(other, "power_level");
            // Halving is integer division: power 99 with a de-amp timer shows 49 and is skipped,
            // power 100 shows 50 and qualifies.
            if (score(other, "un_origin.deamp_timer") > 0) apparent /= 2;  // de-amped players show half their level
            if (apparent >= 50) candidates.add(other); // mid-tier or higher is fair game for a sanction
        }
        if (candidates.isEmpty()) return null;
        // Each candidate is equally likely; null tells assignQuest that no bounty is possible.
        return candidates.get(hunter.m_217043_().m_188503_(candidates.size()));
    }

    /** Feature-toggle read from the "un_origin.config" scoreboard objective. */
    private static boolean cfg(ServerPlayer sp, String key, boolean def) {
        // def is the value used when the flag has not been set.
        return com.fenveto.unorigin.config.ConfigBridgeEvents.flag(sp.f_8924_, key, def);
    }

    /** Assign a fresh contract; a bounty is picked one time in five when a target exists. */
    private static int assignQuest(ServerPlayer sp, boolean remote) {
        // Returning 0 here writes no scores, so eq_id stays 0 and onPlayerTick tries again in each
        // later sunrise window.
        if (!cfg(sp, "q_ember_std", true)) return 0; // standard contracts paused in the panel — stays quiet
        // Old bounty tags go first so that bountyName can only find the new target.
        clearBounty(sp);
        ServerPlayer bounty = pickBountyTarget(sp);
        int id;
        // A bounty needs a target and a 1-in-5 roll; otherwise the id comes from the pool.
        if (bounty != null && sp.m_217043_().m_188503_(5) == 0) id = 1;
        else {
            // 6 drops out of the pool while relay defense is on cooldown or disabled.
            int[] pool = RelayDefenseEvents.onCooldown(sp) || !cfg(sp, "q_ember_relay", true)
                    ? new int[]{2, 3, 4, 5} : new int[]{2, 3, 4, 5, 6};
            // Each pooled id is equally likely: 1 in 4 without the relay and 1 in 5 with it.
            id = pool[sp.m_217043_().m_188503_(pool.length)];
        }
        setScore(sp, "un_origin.eq_id", id);
        setScore(sp, "un_origin.eq_prog", 0);
        setScore(sp, "un_origin.eq_state", 0);
        // The start time is cast to int and later subtracted from the long game time for the
        // deadline check.
        setScore(sp, "un_origin.eq_start", (int) sp.m_284548_().m_46467_());
        String extra = "";
        // The target's name is stored as a tag on the hunter, which is what onDeath matches
        // against.
        if (id == 1 && bounty != null) { sp.m_20049_(BOUNTY_PREFIX + bounty.m_7755_().getString());
            extra = " Target: " + bounty.m_7755_().getString() + "."; }
        // Contracts issued by the tick handler arrive as chat because no dialogue is open then.
        if (remote) sp.m_213846_(Component.m_237113_("§6[Valerie] §fNew contract: " + desc(id) + extra + " One day."));
        // The relay contract starts its defence event right away; its progress is not counted in
        // onDeath.
        if (id == 6) RelayDefenseEvents.begin(sp); // relay contract starts its defense event
        return id;
    }

    /**
     * Called only from onValerieInteract with state 1; it closes the contract in the same way
     * punish does, but pays instead of spawning hunters.
     */
    private static void claimRewards(ServerPlayer sp, int id) {
        // Base pay for every contract, plus extras per contract type.
        give(sp, new net.minecraft.world.item.ItemStack(ModItems.AMPLIFIER.get(), 2));
        give(sp, new net.minecraft.world.item.ItemStack(ModItems.SYRINGE.get(), 2));
        // Contract 6 has no case and so gets only the base pay.
        switch (id) {
            case 1 -> { give(sp, new net.minecraft.world.item.ItemStack(ModItems.AMPLIFIER.get(), 1));
                        give(sp, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42415_, 3));
                        give(sp, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42436_, 1)); }
            case 2 -> { give(sp, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42415_, 3));
                        give(sp, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42580_, 6)); }
            case 3 -> { give(sp, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42415_, 2));
                        give(sp, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42417_, 4)); }
            case 4 -> { give(sp, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42415_, 3));
                        give(sp, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42677_, 4)); }
            case 5 -> { give(sp, new net.minecraft.world.item.ItemStack(ModItems.AMPLIFIER.get(), 1));
                        give(sp, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42415_, 2)); }
        }
        clearBounty(sp);
        // id 0 with state 2 is the idle state that onPlayerTick's issuing branch waits in until
        // eq_next.
        setScore(sp, "un_origin.eq_id", 0);
        setScore(sp, "un_origin.eq_state", 2);
        setScore(sp, "un_origin.eq_next", (int) sp.m_284548_().m_46467_() + NEXT_GAP);
        sendDialogue(sp, "Clean work. EMBER pays its contractors - check your effects. The next contract"
            + " finds you in a couple of days. Stay sharp.", false);
    }

    // ── Progress tracking ─────────────────────────────────────────────────────
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Credit needs a ServerPlayer as the entity behind the damage source, so deaths the member
        // did not cause do not count.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().m_5776_()) return;
        if (score(sp, "un_origin.ember_member") != 1) return;
        // Only open contracts gather kills; kills after fulfilment or during the cooldown are
        // ignored.
        if (score(sp, "un_origin.eq_state") != 0) return;
        int id = score(sp, "un_origin.eq_id");
        LivingEntity dead = event.getEntity();
        boolean counts = false;
        // A player kill counts for a bounty only if the victim's current name matches the hunter's
        // bounty tag.
        if (id == 1 && dead instanceof ServerPlayer dp
                && sp.m_19880_().contains(BOUNTY_PREFIX + dp.m_7755_().getString())) counts = true;
        else if (id == 2 && dead instanceof AgentEntity ag && ag.getVariant() == 2) counts = true;
        else if (id == 4 && dead.m_19880_().contains("un_origin.spectre_guard")) counts = true;
        if (!counts) return;
        // Ids 3, 5 and 6 never count here; deliveries go through onValerieInteract.
        progress(sp, id, 1);
    }

    private static void progress(ServerPlayer sp, int id, int amount) {
        // Progress is not capped, so a kill past the quota still raises eq_prog.
        int prog = score(sp, "un_origin.eq_prog") + amount;
        setScore(sp, "un_origin.eq_prog", prog);
        // On reaching the quota the state flips to 1, and a bounty tag is removed at once so no
        // further player kill can match it.
        if (prog >= TARGETS[id]) {
            setScore(sp, "un_origin.eq_state", 1);
            if (id == 1) clearBounty(sp);
            sp.m_213846_(Component.m_237113_("§6[Valerie] §fContract fulfilled. Come collect."));
        } else {
            // Partial progress shows as, for example, "3/8 - Purge 8 Spectre operatives...".
            sp.m_5661_(Component.m_237113_("§6" + prog + "§7/§6" + TARGETS[id] + " §7- " + desc(id)), true);
        }
    }

    // ── Deadline + issuance tick (slow) ───────────────────────────────────────
    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel level)) return;
        // Runs on one tick in every 100 of the player's own tick count (60, 160, 260 …), which
        // makes these checks slow but cheap.
        if (sp.f_19797_ % 100 != 60) return;
        if (score(sp, "un_origin.ember_member") != 1) return;
        int id = score(sp, "un_origin.eq_id");
        int state = score(sp, "un_origin.eq_state");
        long now = level.m_46467_();

        // Deadline check on an open contract
        if (id > 0 && state == 0) {
            int start = score(sp, "un_origin.eq_start");
            // For example, start 10000 expires once the game time reaches 34000; punish then
            // closes the contract.
            if (now - start >= DEADLINE) punish(sp, level);
            return;
        }
        // No contract: issue the next one once the cooldown has passed
        if (id == 0) {
            int next = score(sp, "un_origin.eq_next");
            if (now < next) return;
            // Only the first 200 ticks of each day qualify; with checks every 100 ticks the window
            // can be hit twice, but the first assignQuest sets eq_id, which blocks the second.
            if (level.m_46468_() % 24000 < 200) { // sunrise briefing
                assignQuest(sp, true);
            }
        }
    }

    /**
     * Closes the contract like claimRewards but gives nothing; it spawns six agents 8 to under 15
     * blocks away and two leaders 4 to under 9 blocks away.
     */
    private static void punish(ServerPlayer sp, ServerLevel level) {
        clearBounty(sp);
        setScore(sp, "un_origin.eq_id", 0);
        setScore(sp, "un_origin.eq_state", 2);
        setScore(sp, "un_origin.eq_next", (int) level.m_46467_() + NEXT_GAP);
        sp.m_213846_(Component.m_237113_("§6[Valerie] §fEMBER contracts don't expire quietly."));
        // Missed deadline: hostile agents descend.
        for (int i = 0; i < 6; i++) spawnJumper(level, sp, ModEntities.AGENT.get(), 8, 7);
        for (int i = 0; i < 2; i++) spawnJumper(level, sp, ModEntities.AGENT_LEADER.get(), 4, 5);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────
    private static void sendDialogue(ServerPlayer sp, String text, boolean question) {
        // Sends the line only to this player, with Valerie as the speaker.
        UnOriginNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
            new DialoguePacket("Valerie", text, question, 2));
    }

    private static void give(ServerPlayer sp, net.minecraft.world.item.ItemStack stack) {
        // Anything that does not fit in the inventory is dropped as an item entity 0.3 blocks
        // above the player's feet.
        if (!sp.m_150109_().m_36054_(stack)) {
            net.minecraft.world.entity.item.ItemEntity ie = new net.minecraft.world.entity.item.ItemEntity(
                sp.m_9236_(), sp.m_20185_(), sp.m_20186_() + 0.3, sp.m_20189_(), stack);
            ie.m_32060_(); sp.m_9236_().m_7967_(ie);
        }
    }

    /**
     * A missing objective and any exception both read as 0, so "never set" cannot be told apart
     * from a stored 0.
     */
    public static int score(ServerPlayer p, String obj) {
        try {
            net.minecraft.server.ServerScoreboard s = p.f_8924_.m_129896_();
            net.minecraft.world.scores.Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }
    /**
     * Scores are keyed by the player's name; with the objective missing or on an exception the
     * write is silently dropped, so quest state then never changes.
     */
    private static void setScore(ServerPlayer p, String obj, int val) {
        try {
            net.minecraft.server.ServerScoreboard s = p.f_8924_.m_129896_();
            net.minecraft.world.scores.Objective o = s.m_83477_(obj);
            if (o == null) return;
            s.m_83471_(p.m_7755_().getString(), o).m_83402_(val);
        } catch (Exception ignored) {}
    }
}
