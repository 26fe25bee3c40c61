/*
 * Runs a timed relay defense for each player from state held only in memory, keyed by player UUID.
 * begin places the relay and registers the state. On each server tick end, the loop finds the
 * relay near the player, spawns waves on schedule, applies siege damage, and ends the run through
 * succeed or fail. Scoreboard objectives store the reward points, the quest state and the
 * cooldowns, and logging out drops the entry without calling either outcome.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.entity.RelayEntity;
import com.fenveto.unorigin.init.ModEntities;
import com.fenveto.unorigin.points.PointsManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Relay defense: place a relay ~9 blocks in front of you, then survive
 * three escalating waves (3 Spectres, 4 Spectres, 6 led by an Agent leader).
 * Attackers that reach the relay chew it down. Relay lost = failure.
 * Surviving all three = success. Server tick, in-memory per player,
 * NOT persisted across restart.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RelayDefenseEvents {

    /**
     * 604,800 is the number of seconds in seven days, and it is added to
     * TowerRaidEvents.nowEpoch() to set the next time a relay is available.
     */
    public static final int WEEKLY_GAP = 604_800; // next relay is ~1 week later

    private static class DefenseState {
        UUID relayId;
        int wave = 0;            // 0=before w1, walks 1->2->3
        long nextWaveAt;         // server gameTime when next wave spawns
        /**
         * Starting at 0 makes the first siege check pass at once, because game time is far past
         * 40.
         */
        long lastSiege = 0L;     // last 2s siege tick
    }

    /**
     * Holds one entry per player, and calling begin again replaces the old entry, so the earlier
     * relay is no longer tracked.
     */
    private static final Map<UUID, DefenseState> ACTIVE = new HashMap<>();

    /**
     * Returns 0 when the objective does not exist, so objectives that were never set read as zero.
     */
    private static int score(ServerPlayer player, String obj) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(obj);
        if (o == null) return 0;
        // Scores are keyed by the player's name text, not by UUID.
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    /**
     * Creates the objective on demand, so the first write to a new key does not fail.
     */
    private static void setScore(ServerPlayer player, String obj, int value) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(obj);
        if (o == null) {
            o = sb.m_83436_(obj, ObjectiveCriteria.f_83588_,
                    Component.m_237113_(obj), ObjectiveCriteria.RenderType.INTEGER);
        }
        sb.m_83471_(player.m_7755_().getString(), o).m_83402_(value);
    }

    /** True while the relay is still on cooldown (next-available epoch set after a win). */
    public static boolean onCooldown(ServerPlayer player) {
        // A value of 0 means no win has been recorded yet, so the player is not on cooldown.
        int next = score(player, "un_origin.eq_relay_next");
        return next != 0 && TowerRaidEvents.nowEpoch() < next;
    }

    /** Spawn a vulnerable relay in front of the player and arm the defense. */
    public static void begin(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        Vec3 look = player.m_20154_();
        // Only the x and z of the unit look vector are used, so looking steeply up or down
        // shortens the offset. For example, facing +x from x=100.4 gives rx=109.
        int rx = (int) Math.round(player.m_20185_() + look.f_82479_ * 9);
        int rz = (int) Math.round(player.m_20189_() + look.f_82481_ * 9);
        // The y passed in is replaced by the height from the MOTION_BLOCKING heightmap, so the
        // relay stands on the top surface.
        BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, new BlockPos(rx, 0, rz));

        RelayEntity relay = new RelayEntity(ModEntities.RELAY.get(), level);
        relay.m_6034_(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5);
        // power_level/10 is clamped to 1..10, which gives relay health from 44 to 80. For example,
        // a power_level of 55 gives 5.5 and 62 HP.
        float lvl = Math.max(1f, Math.min(10f, score(player, "power_level") / 10f));
        relay.configure(40f + lvl * 4f); // tougher as you level
        level.m_7967_(relay);

        level.m_8767_(ParticleTypes.f_175830_, relay.m_20185_(), relay.m_20186_() + 1.4, relay.m_20189_(),
                24, 0.5, 0.9, 0.5, 0.1);
        level.m_5594_(null, relay.m_20183_(), SoundEvents.f_11736_, SoundSource.NEUTRAL, 1f, 1.5f);

        DefenseState st = new DefenseState();
        st.relayId = relay.m_20148_();
        st.wave = 0;
        // 100 ticks is 5 seconds at 20 ticks per second.
        st.nextWaveAt = level.m_46467_() + 100; // first wave hits ~5s later
        ACTIVE.put(player.m_20148_(), st);

        player.m_213846_(Component.m_237113_(
                "§6[Valerie] §fThe relay is deploying behind you. Spectre hit squads inbound - three waves. §cIt falls, you fail."));
    }

    /**
     * The search box is centred on the player, so a relay more than about 96 blocks away is not
     * found and the run fails.
     */
    private static RelayEntity findRelay(ServerLevel level, ServerPlayer player, DefenseState st) {
        List<RelayEntity> relays = level.m_6443_(RelayEntity.class,
                player.m_20191_().m_82400_(96),
                r -> r.m_20148_().equals(st.relayId) && r.m_6084_());
        return relays.isEmpty() ? null : relays.get(0);
    }

    private static void spawnWave(ServerLevel level, ServerPlayer player,
                                  RelayEntity relay, DefenseState st) {
        st.wave++;
        // Waves 1, 2 and 3 bring 3, 4 and 6 attackers, and on wave 3 the first one spawned is the
        // leader type.
        int count = st.wave == 1 ? 3 : (st.wave == 2 ? 4 : 6);
        // A tag unique to each player links attackers to this run, and attackers() and fail() both
        // select by it.
        String tag = "un_origin.relay_atk." + player.m_20148_();
        RandomSource rand = player.m_217043_();

        for (int i = 0; i < count; i++) {
            EntityType<AgentEntity> type = (st.wave == 3 && i == 0)
                    ? ModEntities.AGENT_LEADER.get() : ModEntities.SPECTRE.get();
            AgentEntity mob = type.m_20615_(level);
            // A creation that returns null is skipped, so a wave can come out smaller than count.
            if (mob == null) continue;
            double ang = rand.m_188500_() * Math.PI * 2;
            // Each attacker spawns 13 to 18 blocks from the relay in a random direction.
            double dist = 13 + rand.m_188500_() * 5;
            int sx = (int) Math.round(relay.m_20185_() + Math.cos(ang) * dist);
            int sz = (int) Math.round(relay.m_20189_() + Math.sin(ang) * dist);
            BlockPos g = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, new BlockPos(sx, 0, sz));
            mob.m_7678_(g.m_123341_() + 0.5, g.m_123342_(), g.m_123343_() + 0.5, rand.m_188501_() * 360f, 0f);
            level.m_7967_(mob);
            mob.m_20049_(tag);
            mob.setPersist(true);
            mob.m_6710_(player);
        }
        // The next wave is timed from this spawn, not from the clearing of the current wave.
        st.nextWaveAt = level.m_46467_() + 800; // next wave 40s after this one lands
        level.m_5594_(null, relay.m_20183_(), SoundEvents.f_12355_.m_203334_(), SoundSource.NEUTRAL, 1.2f, 1f);
        player.m_213846_(Component.m_237113_("§c⚠ Wave " + st.wave + " of 3 inbound!"));
    }

    /**
     * Attackers left from earlier waves also count, but only those within 80 blocks of the relay,
     * so a stray one farther away does not block success.
     */
    private static List<AgentEntity> attackers(ServerLevel level, ServerPlayer player, RelayEntity relay) {
        String tag = "un_origin.relay_atk." + player.m_20148_();
        return level.m_6443_(AgentEntity.class, relay.m_20191_().m_82400_(80),
                a -> a.m_6084_() && a.m_19880_().contains(tag));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();

        Iterator<Map.Entry<UUID, DefenseState>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, DefenseState> entry = it.next();
            // A null lookup means the player is offline, and the entry is removed without calling
            // fail.
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            DefenseState st = entry.getValue();

            if (player == null) { it.remove(); continue; }

            ServerLevel level = player.m_284548_();
            long now = level.m_46467_();

            RelayEntity relay = findRelay(level, player, st);
            if (relay == null) { // despawned / other dimension → treat as destroyed
                fail(player);
                it.remove();
                continue;
            }

            List<AgentEntity> alive = attackers(level, player, relay);

            // ── escalation ──
            if (st.wave < 3 && now >= st.nextWaveAt) {
                // The alive list was taken before this spawn, so success can only be checked on a
                // later tick once the wave count has reached 3.
                spawnWave(level, player, relay, st);
            } else if (st.wave >= 3 && alive.isEmpty()) {
                succeed(player, relay);
                it.remove();
                continue;
            }

            // ── 2-second siege tick: attackers chew the relay once they reach it ──
            if (now - st.lastSiege >= 40) {
                st.lastSiege = now;
                int sieging = 0;
                for (AgentEntity a : alive) {
                    // Comparing squared distance against 3.5² avoids a square root, and only
                    // attackers within 3.5 blocks take part in the siege.
                    if (a.m_20280_(relay) <= 3.5 * 3.5) {
                        sieging++;
                        a.m_6710_(null); // focus the relay, ignore the player
                    }
                }
                if (sieging > 0) {
                    // Damage equals the number of attackers in the siege each 40 ticks. For
                    // example, 4 attackers against 62 HP need 16 hits, or about 30 seconds.
                    relay.m_6469_(level.m_269111_().m_269264_(), sieging);
                    player.m_5661_(Component.m_237113_(
                            "§c⚠ Relay under siege! §f" + (int) relay.getHp() + "/"
                                    + (int) relay.getMaxHp()), true);
                }
            }
        }
    }

    private static void succeed(ServerPlayer player, RelayEntity relay) {
        ServerLevel level = player.m_284548_();
        // The first win gives 2 points and later wins give 1, and the relay_first flag is set
        // either way.
        boolean first = score(player, "un_origin.relay_first") == 0;
        int pts = first ? 2 : 1;
        setScore(player, "un_origin.relay_first", 1);
        setScore(player, "un_origin.stat_pts", score(player, "un_origin.stat_pts") + pts);

        setScore(player, "un_origin.aura", 100); // aura fully restored
        // Clear the active equipment quest and put the relay on cooldown.
        setScore(player, "un_origin.eq_id", 0);
        setScore(player, "un_origin.eq_state", 2);
        setScore(player, "un_origin.eq_relay_next", TowerRaidEvents.nowEpoch() + WEEKLY_GAP);
        // Syncing after every score write lets the client see the new points and cooldown.
        PointsManager.sendSync(player);

        level.m_8767_(ParticleTypes.f_123767_, relay.m_20185_(), relay.m_20186_() + 1.5,
                relay.m_20189_(), 40, 0.6, 1.0, 0.6, 0.3);
        level.m_5594_(null, relay.m_20183_(), SoundEvents.f_12275_, SoundSource.NEUTRAL,
                1f, 1f);
        relay.m_146870_();

        player.m_213846_(Component.m_237113_("§a✔ Relay defended. §6+" + pts + " Stat Point"
                + (pts > 1 ? "s" : "") + "§f, aura restored. §7EMBER will call on you again in time."));
    }

    private static void fail(ServerPlayer player) {
        setScore(player, "un_origin.eq_id", 0);
        setScore(player, "un_origin.eq_state", 2);
        // This cooldown is stored in game ticks (48000, or 40 minutes at 20 ticks per second),
        // while eq_relay_next is stored in nowEpoch units.
        setScore(player, "un_origin.eq_next", (int) player.m_284548_().m_46467_() + 48000);
        // clean up any leftover attackers
        for (AgentEntity a : player.m_284548_().m_6443_(AgentEntity.class,
                player.m_20191_().m_82400_(96),
                e -> e.m_19880_().contains("un_origin.relay_atk." + player.m_20148_()))) {
            a.m_146870_();
        }
        player.m_213846_(Component.m_237113_(
                "§4✖ The relay is destroyed. §7[Valerie] Disappointing. We'll rebuild - without your bonus."));
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout drops the state without calling fail, so the relay and its attackers stay in the
        // world.
        if (event.getEntity() instanceof ServerPlayer p) ACTIVE.remove(p.m_20148_());
    }
}
