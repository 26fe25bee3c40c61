package com.fenveto.unorigin.events;

import com.fenveto.unorigin.config.ConfigBridgeEvents;
import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.init.ModItems;

import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Ember agents: stamping their power and stats on spawn, burning hits, leader drops, and the
// ambush squads sent after high power-level players.
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EmberEvents {

    // The regular powers an agent can be born with.
    private static final String[] BIRTH_BUCKET = {
        "stone_skin", "energy_discharge", "regeneration", "healing",
        "strong_punch", "strong_kick", "phase_shift", "dizzy_punch", "barrier", "explosion", "hydrofreeze",
        "illumination", "needles", "ability_gauging", "rock_arm", "heat_palm", "contact_shred", "speed",
        "conjure_disks", "shadow_flame", "lightning", "flame_claw", "demon_claw", "whirlwind",
        "hand_blade", "spikes", "crescent_slash", "quick_strike", "arcane_shot", "missiles",
        "phantom_push", "phantom_fist", "tremor"
    };
    // The elite pool: always rolled for a leader, and sometimes for a regular agent.
    private static final String[] ELITE_BIRTH_BUCKET = {
        "predator", "armor_suit", "conjure_vines", "energy_conduit", "azure_storm", "umbral_shift"
    };
    private static final int ELITE_REGULAR_PERCENT = 12; // chance a regular agent rolls from the elite pool

    // Ember codenames shown as a leader's name tag.
    private static final String[] CODENAMES = {
        "Volcan", "Pyre", "Brims", "Cinder", "Ember", "Scorch", "Blaze", "Ash", "Char",
        "Ignis", "Sear", "Flare", "Coal", "Magma", "Kindle", "Torch", "Smolder", "Ashen"
    };
    private static final int AGENT_PL = 30;            // the flat power level each Ember Agent carries

    private static final int TIER_THRESHOLD = 50;      // no ambush below this apparent power level

    private static final int CHECK_INTERVAL = 600;     // ticks between ambush checks
    private static final int SPAWN_COOLDOWN = 3600;    // cooldown after a squad spawns
    private static final int RETRY_COOLDOWN = 1200;    // cooldown when a roll misses
    private static final int MAX_NEARBY_AGENTS = 12;
    private static final double SPAWN_CHANCE = 0.6;

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Stamping happens only on the server side.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Mob agent)) return;
        if (agent.m_19880_().contains("un_origin.spectre_spawn")) return; // a Spectre is never an agent
        if (agent instanceof AgentEntity ae && ae.m_6095_() == ModEntities.SPECTRE.get()) return;
        // Squad members spawned by the ambush are always stamped.
        if (agent.m_19880_().contains("un_origin.ember_spawn")) {
            finalizeAgent(agent);
            return;
        }
        // Any other agent is stamped once, unless it is variant 2.
        if (agent instanceof AgentEntity p && p.getVariant() != 2
                && !agent.m_19880_().contains("un_origin.power_rolled")) {
            // The variant must be set before finalizeAgent, which reads variant 1 to decide leader
            // stats and the elite roll.
            if (p.m_6095_() == ModEntities.AGENT_LEADER.get()) p.setVariant(1);
            finalizeAgent(agent);
        }
    }

    // Stamp an Ember agent: wipe any earlier power/level tags, roll one power and a codename, set the
    // flat power level, and give it fixed agent or leader stats.
    public static void finalizeAgent(Mob agent) {
        // Clearing this tag first means a later rejoin, such as a chunk reload, skips the squad
        // branch and is stopped by the power_rolled gate instead.
        agent.m_20137_("un_origin.ember_spawn");
        // Iterate over a copy, since tags are removed inside the loop.
        for (String t : new ArrayList<>(agent.m_19880_())) {
            if (t.startsWith("un_origin.power.") || t.startsWith("un_origin.pl.")) agent.m_20137_(t);
        }

        boolean eliteAgent = agent instanceof AgentEntity ae && ae.getVariant() == 1;
        // nextInt(100) yields 0-99, so a regular agent rolls elite 12 times in 100; a leader
        // always does.
        boolean eliteRoll = eliteAgent || (agent.m_217043_().m_188503_(100) < ELITE_REGULAR_PERCENT);
        String birth = eliteRoll
                ? ELITE_BIRTH_BUCKET[agent.m_217043_().m_188503_(ELITE_BIRTH_BUCKET.length)]
                : BIRTH_BUCKET[agent.m_217043_().m_188503_(BIRTH_BUCKET.length)];
        String code = CODENAMES[agent.m_217043_().m_188503_(CODENAMES.length)];

        agent.m_20049_("un_origin.ember_agent");
        agent.m_20049_("un_origin.has_power");
        agent.m_20049_("un_origin.power_rolled"); // roll-once gate
        agent.m_20049_("un_origin.artificial");
        agent.m_20049_("un_origin.power." + birth);
        agent.m_20049_("un_origin.pl." + AGENT_PL);

        // A leader gets the leader tag and a visible red "[Codename]" name.
        boolean leader = agent instanceof AgentEntity al && al.getVariant() == 1;
        if (leader) {
            agent.m_20049_("un_origin.ember_leader");
            agent.m_6593_(Component.m_237113_("[" + code + "]").m_130940_(ChatFormatting.RED));
            agent.m_20340_(true);
        }
        if (agent instanceof AgentEntity ar) ar.setPersist(false);

        double hpVal = leader ? 90.0 : 50.0;
        double dmgVal = leader ? 14.0 : 10.0;
        AttributeInstance hp = agent.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            hp.m_22100_(hpVal);
            // Max health is set before current health, since setHealth clamps to the max; the
            // other order could leave a leader below 90.
            agent.m_21153_((float) hpVal);
        }
        AttributeInstance dmg = agent.m_21051_(Attributes.f_22281_);
        if (dmg != null) {
            dmg.m_22100_(dmgVal);
        }
        AttributeInstance kb = agent.m_21051_(Attributes.f_22278_);
        if (kb != null) {
            kb.m_22100_(leader ? 0.6 : 0.3);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // The direct entity is checked, so a projectile hit gets the bonus only if the projectile
        // itself carries the tag.
        Entity srcEnt = event.getSource().m_7640_();
        if (!(srcEnt instanceof LivingEntity src)) return;
        if (!src.m_19880_().contains("un_origin.ember_agent")) return;
        LivingEntity target = event.getEntity();
        // An agent hurting itself gets no bonus.
        if (src == target) return;

        target.m_20254_(5); // ember agents set what they hit on fire
        event.setAmount(event.getAmount() + 4.0f);

        // A primed leader's next hit lands harder and burns longer; the hit clears the prime.
        if (src.m_19880_().contains("un_origin.leader_primed")) {
            src.m_20137_("un_origin.leader_primed");
            event.setAmount(event.getAmount() + 6.0f);
            target.m_20254_(8);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        LivingEntity dead = event.getEntity();
        if (!dead.m_19880_().contains("un_origin.ember_leader")) return;

        // A fallen leader always drops a Power Amplifier.
        ItemEntity amp = new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_() + 0.3, dead.m_20189_(),
                new ItemStack(ModItems.AMPLIFIER.get()));
        amp.m_32060_();
        dead.m_9236_().m_7967_(amp);

        // Each leader gear piece drops with a 50% chance.
        Item[] gear = {
            ModItems.EMBER_LEADER_HAT.get(), ModItems.EMBER_LEADER_COAT.get(),
            ModItems.EMBER_LEADER_PANTS.get(), ModItems.EMBER_LEADER_BOOTS.get()
        };
        for (Item piece : gear) {
            // Each piece rolls on its own, so a leader can drop anywhere from none to all four.
            if (dead.m_217043_().m_188500_() < 0.5) {
                ItemEntity g = new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_() + 0.3, dead.m_20189_(),
                        new ItemStack(piece));
                g.m_32060_();
                dead.m_9236_().m_7967_(g);
            }
        }

        // 25% of the time, once the NXGen location is set, the killing player gets its coordinates.
        if (dead.m_9236_() instanceof ServerLevel sl && event.getSource().m_7639_() instanceof ServerPlayer killer
                && killer.m_217043_().m_188500_() < 0.25
                && NXGenEvents.fakeScore(sl, "nxgen_set") == 1) {
            int nx = NXGenEvents.fakeScore(sl, "nxgen_x");
            int ny = NXGenEvents.fakeScore(sl, "nxgen_y");
            int nz = NXGenEvents.fakeScore(sl, "nxgen_z");
            // Leaders carry a codename, so the fallback only covers a tagged mob without a custom
            // name.
            String who = dead.m_7770_() != null ? dead.m_7770_().getString() : "the leader";
            killer.m_213846_(Component.m_237113_("§6Intel recovered from " + who + "§6: §f\"Resupply at NXGen. §b" + nx + ", " + ny + ", " + nz + "§f.\""));
        }
    }

    // ── AMBUSH ENGINE ─────────────────────────────────────────────────────────
    // Every CHECK_INTERVAL ticks, a player with apparent power level >= TIER_THRESHOLD may be ambushed
    // by a squad, unless too many agents are already nearby.

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so the check happens once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Each player's own tick count is used, so players are checked at different ticks, every
        // 600 ticks (30 seconds at 20 ticks per second).
        if (player.f_19797_ % CHECK_INTERVAL != 0) return;
        if (player.m_7500_() || player.m_5833_()) return;
        if (!cfg(player, "ember_spawn", true) || !cfg(player, "ember_ambush", true)) return;

        int cd = score(player, "un_origin.ember_cd");
        // The cooldown drops by CHECK_INTERVAL per check: SPAWN_COOLDOWN skips the next 6 checks
        // and RETRY_COOLDOWN the next 2. If the objective is missing, nothing is stored and every
        // check may roll.
        if (cd > 0) { setScore(player, "un_origin.ember_cd", Math.max(0, cd - CHECK_INTERVAL)); return; }
        if (score(player, "un_origin.ember_member") == 1) return; // members are never ambushed
        // Apparent power level: halved while de-amped, zero while powers are disabled.
        int apparent = score(player, "power_level");
        // Integer halving: a power level of 99 reads as 49 and falls below TIER_THRESHOLD.
        if (score(player, "un_origin.deamp_timer") > 0) apparent /= 2;
        if (player.m_19880_().contains("un_origin.power_disabled")) apparent = 0;
        if (apparent < TIER_THRESHOLD) return;

        // Cap how many agents can be around at once so the player isn't drowned.
        BlockPos c = player.m_20183_();
        // Counts every tagged agent, leaders included, in a box reaching 96 blocks each way.
        int nearby = level.m_6443_(Mob.class, new AABB(c).m_82400_(96.0),
                m -> m.m_19880_().contains("un_origin.ember_agent")).size();
        if (nearby >= MAX_NEARBY_AGENTS) return;

        // A roll above 0.6 misses, so about 40% of eligible checks only set the retry cooldown.
        if (player.m_217043_().m_188500_() > SPAWN_CHANCE) { setScore(player, "un_origin.ember_cd", RETRY_COOLDOWN); return; }
        spawnSquad(level, player);
        setScore(player, "un_origin.ember_cd", SPAWN_COOLDOWN);
    }

    // Spawn a leader plus 2-4 agents 26-46 blocks from the player and set them on the player.
    private static void spawnSquad(ServerLevel level, ServerPlayer target) {
        double ang = target.m_217043_().m_188500_() * Math.PI * 2;
        // The distance falls in [26, 46) blocks at a uniform random angle.
        double dist = 26 + target.m_217043_().m_188500_() * 20;
        // The cast truncates toward zero, so negative coordinates shift up to one block toward the
        // origin.
        int cx = (int) (target.m_20185_() + Math.cos(ang) * dist);
        int cz = (int) (target.m_20189_() + Math.sin(ang) * dist);
        int cy = level.m_6924_(Heightmap.Types.WORLD_SURFACE, cx, cz);
        // A column at or near the world bottom gets no squad, but the caller still applies
        // SPAWN_COOLDOWN.
        if (cy <= level.m_141937_() + 1) return;

        // This gives 3 to 5 mobs in total; index 0 is the leader.
        int count = 3 + target.m_217043_().m_188503_(3);
        for (int i = 0; i < count; i++) {
            AgentEntity e = (AgentEntity) ((EntityType<?>) (i == 0 ? ModEntities.AGENT_LEADER : ModEntities.AGENT).get())
                    .m_20615_(level);
            if (e == null) continue;
            // Each member is offset -2 to +2 blocks on each axis from the squad centre.
            int ox = cx + target.m_217043_().m_188503_(5) - 2, oz = cz + target.m_217043_().m_188503_(5) - 2;
            int oy = level.m_6924_(Heightmap.Types.WORLD_SURFACE, ox, oz);
            e.m_7678_(ox + 0.5, oy, oz + 0.5, target.m_217043_().m_188501_() * 360.0F, 0.0F);
            // The variant and the ember_spawn tag must be set before the entity is added, because
            // adding it fires onJoin, and finalizeAgent reads variant 1 to pick a leader and the
            // elite pool.
            e.setVariant(i == 0 ? 1 : 0); // leader vs regular agent
            e.m_20049_("un_origin.ember_spawn");
            level.m_7967_(e);
            // The target is set after the entity has been added to the level.
            e.m_6710_(target);
        }
    }

    // ── SCOREBOARD HELPERS ───────────────────────────────────────────────────

    private static int score(ServerPlayer player, String key) {
        try {
            ServerScoreboard sb = player.f_8924_.m_129896_();
            Objective obj = sb.m_83477_(key);
            if (obj == null) return 0;
            // Scores are held under the player's name; any failure reads as 0.
            return sb.m_83471_(player.m_7755_().getString(), obj).m_83400_();
        } catch (Exception e) { return 0; }
    }

    private static boolean cfg(ServerPlayer player, String key, boolean dflt) {
        return ConfigBridgeEvents.flag(player.f_8924_, key, dflt);
    }

    private static void setScore(ServerPlayer player, String key, int value) {
        try {
            ServerScoreboard sb = player.f_8924_.m_129896_();
            Objective obj = sb.m_83477_(key);
            if (obj == null) return;
            sb.m_83471_(player.m_7755_().getString(), obj).m_83402_(value);
        } catch (Exception ignored) {}
    }
}
