/*
 * Runs the Spectre faction's quest cycle, one quest per player at a time, and keeps all of its
 * per-player state in scoreboard objectives read and written through score and setScore. A player
 * joins through Leilah's dialogue and onChoice, which assigns a first quest. Kills, syringe hits
 * and item handovers then finish the quest, setting sq_state to 1 once its TARGETS entry is met.
 * Talking to Leilah in that state pays out and moves the player to state 2 with a sq_next time.
 * The periodic player tick either sends an enforcer squad after an overdue active quest or assigns
 * the next quest once sq_next has passed near the start of a day.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.config.ConfigBridgeEvents;
import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.entity.LeilahEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.init.ModItems;
import com.fenveto.unorigin.network.DialoguePacket;
import com.fenveto.unorigin.network.UnOriginNetwork;
import com.fenveto.unorigin.points.PointsManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side assignments for Spectre members.
 *
 * - ONE quest at a time with a 1 Minecraft day (24000 ticks) deadline. Missing
 *   it sends a squad of Spectre enforcers after the player.
 * - The next quest is assigned 2 days after the previous one ends, at the start
 *   of a Minecraft day.
 * - The quest pool includes an EMBER tower raid unless TowerRaidEvents reports
 *   it on cooldown or it is disabled in the config.
 *
 * States: 0 active, 1 complete (reward pending), 2 waiting for the next assignment.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpectreQuests {

    /**
     * Quota per quest ID, indexed directly by sq_id, so entry 0 stands for no quest; quest 6 is
     * finished by handing over the core rather than by reaching this count.
     */
    private static final int[] TARGETS = {0, 10, 1, 3, 20, 3, 1};
    /** 1 Minecraft day. */
    private static final int DEADLINE = 24000;
    /**
     * Added to the current time on payout or punishment to give sq_next.
     */
    private static final int NEXT_GAP = 48000; // 2 days between quests

    /**
     * Text for each quest ID, shared by the welcome message, the status reply, new-assignment chat
     * and the action-bar progress line; 0 and any unknown ID fall to the default.
     */
    private static String desc(int id) {
        return switch (id) {
            case 1 -> "Eliminate 10 EMBER agents. Leaders count.";
            case 2 -> "Disable an EMBER agent or a powered player. The syringe is provided.";
            case 3 -> "Acquire 3 Amplifier vials and bring them to me.";
            case 4 -> "Cull 20 hostile creatures. Keep the region quiet.";
            case 5 -> "Destroy 3 Iron Golems. Their cores interest us.";
            case 6 -> "Raid the EMBER tower we've marked. Kill its keeper, take the core, bring it to me.";
            default -> "Await further instructions.";
        };
    }

    /**
     * Handles a right-click on Leilah with checks in priority order, so an EMBER member is refused
     * before anything else and a non-member only ever gets the join offer, the one dialogue sent
     * with choices shown. Every server-side branch returns SUCCESS; only a non-server player gets
     * PASS.
     */
    public static InteractionResult onLeilahInteract(LeilahEntity leilah, Player interactor) {
        if (!(interactor instanceof ServerPlayer p)) return InteractionResult.PASS;

        // EMBER members are turned away.
        if (score(p, "un_origin.ember_member") == 1) {
            sendDialogue(p, "You reek of EMBER's money. Spectre has nothing to discuss with their hired blades. Get out of my tower.", false);
            return InteractionResult.SUCCESS;
        }

        boolean member = score(p, "un_origin.spectre_member") == 1;
        if (!member) {
            sendDialogue(p, "So you found your way up here. I'm Leilah - I run this branch of Spectre. "
                    + "Relax; if we wanted you dismantled, you'd never have reached these stairs. "
                    + "We've been watching you. You have value, and this world's order is rotten. "
                    + "You could help us change its structure. Do you want to join Spectre?", true);
            return InteractionResult.SUCCESS;
        }

        // Missing objectives read as 0, so a member with no quest scores gets id 0 and state 0 and
        // falls through to the idle line.
        int id = score(p, "un_origin.sq_id");
        int state = score(p, "un_origin.sq_state");

        // Deliver 3 Amplifiers (partial deliveries possible).
        if (id == 3 && state == 0) {
            // Only a held Amplifier is taken; with anything else in hand this block is skipped and
            // the player gets the status reply below.
            ItemStack held = p.m_21205_();
            if (held.m_150930_(ModItems.AMPLIFIER.get())) {
                int prog = score(p, "un_origin.sq_prog");
                // Only what is still needed is taken: with prog 1 and a stack of 5, need is 2,
                // take is 2, the stack keeps 3 and prog becomes 3, which completes the quest.
                int need = TARGETS[3] - prog;
                int take = Math.min(need, held.m_41613_());
                held.m_41774_(take);
                prog += take;
                setScore(p, "un_origin.sq_prog", prog);
                if (prog >= TARGETS[3]) {
                    setScore(p, "un_origin.sq_state", 1);
                    sendDialogue(p, "That's all three. Excellent work - now, your compensation. Speak to me again.", false);
                } else {
                    sendDialogue(p, "That's " + prog + " of " + TARGETS[3]
                            + ". Bring me the rest.", false);
                }
                return InteractionResult.SUCCESS;
            }
        }

        // Tower core handover.
        if (id == 6 && state == 0) {
            // Consumes exactly one core and completes quest 6 directly, without consulting its
            // TARGETS entry.
            ItemStack held = p.m_21205_();
            if (held.m_150930_(ModItems.TOWER_CORE.get())) {
                held.m_41774_(1);
                setScore(p, "un_origin.sq_state", 1);
                sendDialogue(p, "The core, still warm. EMBER will feel this one. Speak to me again for your pay.", false);
                return InteractionResult.SUCCESS;
            }
        }
        // A pending reward is paid on the next talk, whichever quest it was; claimRewards also
        // clears the quest and schedules the next one.
        if (state == 1) {
            claimRewards(p, id);
            return InteractionResult.SUCCESS;
        }
        if (id > 0 && state == 0) {
            int prog = score(p, "un_origin.sq_prog");
            sendDialogue(p, "Your current assignment: " + desc(id)
                    + " Progress: " + prog + " of " + TARGETS[id] + ". The clock is ticking.", false);
            return InteractionResult.SUCCESS;
        }
        sendDialogue(p, "No assignments for you right now. Enjoy the quiet - I'll reach out when Spectre needs you.", false);
        return InteractionResult.SUCCESS;
    }

    /**
     * Handles the answer to the join offer; answers from existing members and from EMBER members
     * are ignored. If standard assignments are disabled, assignQuest returns 0 and the welcome
     * text shows the default description.
     */
    public static void onChoice(ServerPlayer p, boolean yes) {
        if (score(p, "un_origin.spectre_member") == 1) return;
        if (score(p, "un_origin.ember_member") == 1) return; // EMBER's money refused
        if (!yes) {
            sendDialogue(p, "What a shame. The offer won't stand forever.", false);
            return;
        }
        setScore(p, "un_origin.spectre_member", 1);
        int id = assignQuest(p, false);
        sendDialogue(p, "Excellent choice. Welcome to Spectre. Our agents will no longer treat you as prey - "
                + "you work for us now. Here is your current task: " + desc(id) + " You have one day. Don't disappoint me.", false);
    }

    /** Config gate: falls back to dflt if the config objective is absent. */
    private static boolean cfg(ServerPlayer p, String key, boolean dflt) {
        return ConfigBridgeEvents.flag(p.f_8924_, key, dflt);
    }

    /** Assigns a random quest (6 if tower is available). remote = notify via chat. */
    private static int assignQuest(ServerPlayer p, boolean remote) {
        // Returning 0 here leaves every quest score as it was.
        if (!cfg(p, "q_spectre_std", true)) return 0; // standard assignments disabled
        // Picks 1 to 5, or 1 to 6 only when the tower is neither on cooldown nor disabled in the
        // config.
        int id = 1 + p.m_217043_().m_188503_(TowerRaidEvents.onCooldown(p) || !cfg(p, "q_spectre_tower", true) ? 5 : 6);
        setScore(p, "un_origin.sq_id", id);
        setScore(p, "un_origin.sq_prog", 0);
        setScore(p, "un_origin.sq_state", 0);
        // Stored as an int because scores are ints; onPlayerTick subtracts it from the current
        // time to test the deadline.
        setScore(p, "un_origin.sq_start", (int) p.m_284548_().m_46467_());
        // The quest 2 syringe is handed over at assignment; give drops it at the player if the
        // inventory is full.
        if (id == 2) {
            give(p, new ItemStack(ModItems.SYRINGE_DISABLER.get()));
            if (remote) p.m_213846_(Component.m_237113_("§7A loaded syringe has been slipped into your effects."));
        }
        if (remote) p.m_213846_(Component.m_237113_("§d[Leilah] §fNew assignment: " + desc(id)
                + " You have one day."));
        // Runs after the scores are set, so the quest is already active when the tower is marked.
        if (id == 6) TowerRaidEvents.begin(p); // marks the tower
        return id;
    }

    /** Completion rewards: tools + points/items by quest ID. */
    private static void claimRewards(ServerPlayer p, int id) {
        // These base items are given for every ID, including any ID with no case below.
        give(p, new ItemStack(ModItems.DISABLER.get(), 2));
        give(p, new ItemStack(ModItems.DEAMPLIFIER.get(), 2));
        switch (id) {
            case 1 -> { give(p, new ItemStack(Items.f_42415_, 4)); give(p, new ItemStack(Items.f_42580_, 8)); }
            case 2 -> { give(p, new ItemStack(Items.f_42415_, 2)); give(p, new ItemStack(Items.f_42580_, 6)); }
            case 3 -> { give(p, new ItemStack(Items.f_42415_, 3)); give(p, new ItemStack(Items.f_42436_, 1)); }
            case 4 -> { give(p, new ItemStack(Items.f_42415_, 2)); give(p, new ItemStack(Items.f_42406_, 8)); }
            case 5 -> { give(p, new ItemStack(Items.f_42415_, 3)); give(p, new ItemStack(Items.f_42677_, 4)); }
            case 6 -> {
                // BIG reward: the player's FIRST successful raid gives +2 ability points
                // (first-tower bonus); every later run gives +1. Plus restored aura.
                boolean first = score(p, "un_origin.tower_first") == 0;
                // A first raid with 3 stored ability points leaves 5 and sets tower_first, so
                // later raids add 1.
                int pts = first ? 2 : 1;
                setScore(p, "un_origin.tower_first", 1);
                setScore(p, "un_origin.ability_pts", score(p, "un_origin.ability_pts") + pts);
                setScore(p, "un_origin.aura", 100);
                // The tower cannot be demanded again for a week.
                setScore(p, "un_origin.sq_tower_next", TowerRaidEvents.nowEpoch() + 604800);
                PointsManager.sendSync(p);
                p.m_213846_(Component.m_237113_("§d✦ §6+" + pts + " Ability Point" + (pts > 1 ? "s" : "") + "§f, aura restored."));
                give(p, new ItemStack(Items.f_42415_, 2));
            }
            default -> {}
        }
        // With sq_id 0, the tick handler stops checking the deadline and waits for sq_next; a
        // payout at time 30000 makes the next quest due from 78000, at the first day start after
        // that.
        setScore(p, "un_origin.sq_id", 0);
        setScore(p, "un_origin.sq_state", 2); // waiting for the next assignment
        setScore(p, "un_origin.sq_next", (int) p.m_284548_().m_46467_() + NEXT_GAP);
        sendDialogue(p, "Well done. Spectre compensates its own - your payment is in your effects. "
                + "Expect your next assignment in a couple of days. Stay reachable.", false);
    }

    /**
     * Counts a kill toward quests 1, 4 and 5 only, and only while the killer is a Spectre member
     * with an active quest; EMBER agents are recognized by the un_origin.ember_agent tag.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer) || killer.m_9236_().m_5776_()) return;
        if (score(killer, "un_origin.spectre_member") != 1) return;
        if (score(killer, "un_origin.sq_state") != 0) return;

        int id = score(killer, "un_origin.sq_id");
        LivingEntity dead = event.getEntity();
        boolean counts = (id == 1 && dead.m_19880_().contains("un_origin.ember_agent"))
                || (id == 4 && dead instanceof Enemy)
                || (id == 5 && dead instanceof IronGolem);
        if (!counts) return; // kill doesn't count toward the current quest
        progress(killer, id, 1);
    }

    /**
     * Counts a syringe hit for quest 2 when the target carries the EMBER agent tag or is any
     * server player; the single required hit completes the quest through progress.
     */
    public static void onDisabled(ServerPlayer injector, LivingEntity target) {
        if (score(injector, "un_origin.spectre_member") != 1) return;
        if (score(injector, "un_origin.sq_id") != 2) return;
        if (score(injector, "un_origin.sq_state") != 0) return;
        if (!(target.m_19880_().contains("un_origin.ember_agent") || target instanceof ServerPlayer)) return;
        progress(injector, 2, 1);
    }

    /**
     * Adds to sq_prog and completes the quest once TARGETS is reached; quest 4 at 19 plus 1 makes
     * 20, sets state 1 and sends a chat notice. Below the target an action-bar counter is shown,
     * except for quest 3.
     */
    private static void progress(ServerPlayer p, int id, int amount) {
        int prog = score(p, "un_origin.sq_prog") + amount;
        setScore(p, "un_origin.sq_prog", prog);
        if (prog >= TARGETS[id]) {
            setScore(p, "un_origin.sq_state", 1);
            p.m_213846_(Component.m_237113_("§d[Leilah] §fQuota met. Return to me for your compensation."));
        } else if (id != 3) {
            p.m_5661_(Component.m_237113_("§d" + prog + "§7/§d" + TARGETS[id] + " §7- " + desc(id)), true);
        }
    }

    /** Deadline and scheduled quest assignment. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        if (!(p.m_9236_() instanceof ServerLevel lvl)) return;
        // Runs the checks once every 100 ticks of this player, offset by 40.
        if (p.f_19797_ % 100 != 40) return;
        if (score(p, "un_origin.spectre_member") != 1) return;

        int id = score(p, "un_origin.sq_id");
        int state = score(p, "un_origin.sq_state");
        long now = lvl.m_46467_();

        if (id > 0 && state == 0) {
            int start = score(p, "un_origin.sq_start");
            // A quest started at 1000 is punished at the first check at or after 25000; a finished
            // quest waiting for payout (state 1) has no deadline.
            if (now - start >= DEADLINE) punish(p, lvl);
        } else if (id == 0) {
            int next = score(p, "un_origin.sq_next");
            // At the start of a Minecraft day.
            if (now >= next && (lvl.m_46468_() % 24000L) < 200L) {
                assignQuest(p, true);
            }
        }
    }

    /** Punishment for a missed deadline: Spectre enforcers sent after the player. */
    private static void punish(ServerPlayer p, ServerLevel lvl) {
        // Ends the quest the same way a payout does, so the next quest follows NEXT_GAP later,
        // then spawns 10 to 15 enforcers.
        setScore(p, "un_origin.sq_id", 0);
        setScore(p, "un_origin.sq_state", 2);
        setScore(p, "un_origin.sq_next", (int) lvl.m_46467_() + NEXT_GAP);
        p.m_213846_(Component.m_237113_("§d[Leilah] §fSpectre does not tolerate missed quotas. "
                + "Consider what follows... a reminder."));
        int count = 10 + p.m_217043_().m_188503_(6);
        for (int i = 0; i < count; i++) {
            AgentEntity agent = ModEntities.SPECTRE.get().m_20615_(lvl);
            if (agent == null) continue;
            double px = 0, pz = 0, py = p.m_20186_();
            boolean found = false;
            // Tries up to four random points 7 to 15 blocks away at the player's height, keeping
            // the first where both the block there and the one above pass the free-space check.
            for (int attempt = 0; attempt < 4; attempt++) {
                double ang = p.m_217043_().m_188500_() * Math.PI * 2;
                double dist = 7 + p.m_217043_().m_188500_() * 8;
                px = p.m_20185_() + Math.cos(ang) * dist;
                pz = p.m_20189_() + Math.sin(ang) * dist;
                BlockPos bp = BlockPos.m_274561_(px, py, pz);
                if (lvl.m_8055_(bp).m_60795_() && lvl.m_8055_(bp.m_7494_()).m_60795_()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // No free spot found nearby: spawn at the player's position.
                px = p.m_20185_();
                pz = p.m_20189_();
            }
            // Random yaw and zero pitch; the agent is tagged and added to the level before
            // finalizeOperative runs and before it is set to target the player.
            agent.m_7678_(px, py, pz, p.m_217043_().m_188501_() * 360, 0);
            agent.m_20049_("un_origin.enforcer");
            lvl.m_7967_(agent);
            SpectreEvents.finalizeOperative(agent, false);
            agent.m_6710_(p);
        }
    }

    // ---- helpers -------------------------------------------------------------

    private static void sendDialogue(ServerPlayer p, String text, boolean showChoices) {
        // Goes only to this player, always under the speaker name Leilah.
        UnOriginNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new DialoguePacket("Leilah", text, showChoices, 1));
    }

    /**
     * Items that don't fit in the inventory are dropped at the player rather than lost.
     */
    private static void give(ServerPlayer p, ItemStack item) {
        if (!p.m_150109_().m_36054_(item)) {
            ItemEntity drop = new ItemEntity(p.m_9236_(), p.m_20185_(), p.m_20186_() + 0.3, p.m_20189_(), item);
            drop.m_32060_();
            p.m_9236_().m_7967_(drop);
        }
    }

    /**
     * Looks the score up by player name; a missing objective or any exception yields 0, which
     * every check here reads as not a member, no quest or no progress.
     */
    public static int score(ServerPlayer p, String objective) {
        try {
            var sb = p.f_8924_.m_129896_();
            var obj = sb.m_83477_(objective);
            return obj == null ? 0 : sb.m_83471_(p.m_7755_().getString(), obj).m_83400_();
        } catch (Exception e) { return 0; }
    }

    /**
     * Writes nothing when the objective is missing and swallows any exception, so a later read
     * still returns 0.
     */
    private static void setScore(ServerPlayer p, String objective, int val) {
        try {
            var sb = p.f_8924_.m_129896_();
            var obj = sb.m_83477_(objective);
            if (obj == null) return;
            sb.m_83471_(p.m_7755_().getString(), obj).m_83402_(val);
        } catch (Exception ignored) {}
    }
}
