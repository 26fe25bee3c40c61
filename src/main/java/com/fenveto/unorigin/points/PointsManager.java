package com.fenveto.unorigin.points;

import com.fenveto.unorigin.network.TrainingSyncPacket;
import com.fenveto.unorigin.network.UnOriginNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side points logic.
 * State lives in scoreboard objectives and player tags.
 * Each successful spend or refund pushes a fresh {@link TrainingSyncPacket} to the player.
 */
public class PointsManager {

    public static final String[] STAT_KEYS = {"power", "speed", "trick", "recovery", "defense"};

    /**
     * Missing objectives read as 0. Unlike readScore in the network class, there is no separate
     * check for an existing entry.
     */
    public static int score(ServerPlayer player, String objName) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(objName);
        if (o == null) return 0;
        return sb.m_83471_(player.m_7755_().getString(), o).m_83400_();
    }

    public static void setScore(ServerPlayer player, String objName, int value) {
        ServerScoreboard sb = player.f_8924_.m_129896_();
        Objective o = sb.m_83477_(objName);
        // The objective is created on the first write, so callers never need to create it.
        if (o == null) o = sb.m_83436_(objName, ObjectiveCriteria.f_83588_, Component.m_237113_(objName), ObjectiveCriteria.RenderType.INTEGER);
        sb.m_83471_(player.m_7755_().getString(), o).m_83402_(value);
    }

    /** Current rolled-stat tenths from the {@code un_origin.sp_{key}.{tenths}} tag, or -1 if unrolled. */
    public static int statTenths(ServerPlayer player, String key) {
        // A tag such as "un_origin.sp_power.35" means 3.5. The key sits right after "sp_", so
        // partial tags ("sp_part_") never match this prefix.
        String prefix = "un_origin.sp_" + key + ".";
        for (String tag : player.m_19880_()) {
            if (tag.startsWith(prefix)) {
                // The first tag that parses wins, and unparseable tags are skipped.
                try { return Integer.parseInt(tag.substring(prefix.length())); }
                catch (NumberFormatException ignored) {}
            }
        }
        return -1;
    }

    /** Writes the rolled-stat tag (replacing any existing one) and clears any in-progress partial payment. */
    public static void writeStatTenths(ServerPlayer player, String key, int tenths) {
        // Every write drops the partial marker. spendStat must therefore add its marker after this
        // call, or the marker would be wiped at once.
        clearPartial(player, key);  // any prior partial payment is dropped

        String prefix = "un_origin.sp_" + key + ".";
        String old = null;
        for (String tag : player.m_19880_()) {
            // Only the first matching tag is replaced, so at most one tag per stat is expected.
            if (tag.startsWith(prefix)) { old = tag; break; }
        }
        if (old != null) player.m_20137_(old);
        // Stored values are clamped to 0–100. For example, a refund of 5 from 3 stores 0.
        player.m_20049_(prefix + Math.max(0, Math.min(100, tenths)));
    }

    /** Drops any outstanding partial-payment tag for this stat. */
    private static void clearPartial(ServerPlayer player, String key) {
        String prefix = "un_origin.sp_part_" + key + ".";
        String old = null;
        for (String tag : player.m_19880_()) {
            if (tag.startsWith(prefix)) { old = tag; break; }
        }
        if (old != null) player.m_20137_(old);
    }

    /** Consumes the outstanding partial-payment for this stat, returning the number of tenths it represented (1–4). Defaults to 5 if missing or malformed. */
    private static int consumePartial(ServerPlayer player, String key) {
        String prefix = "un_origin.sp_part_" + key + ".";
        for (String tag : player.m_19880_()) {
            if (tag.startsWith(prefix)) {
                player.m_20137_(tag);
                try {
                    int v = Integer.parseInt(tag.substring(prefix.length()));
                    if (v < 1 || v > 4) return 5;  // corrupt or unexpected value
                    return v;
                } catch (NumberFormatException ignored) {
                    return 5;
                }
            }
        }
        return 5;  // not partial → full 0.5 tier
    }

    /** Pushes a fresh training snapshot for {@code player} to their client. */
    public static void sendSync(ServerPlayer player) {
        int[] alloc = new int[5];
        int[] tenths = new int[5];
        for (int i = 0; i < 5; i++) {
            alloc[i] = score(player, "un_origin.alloc_" + STAT_KEYS[i]);
            // An unrolled stat (-1) is sent as 0.
            tenths[i] = Math.max(0, statTenths(player, STAT_KEYS[i]));
        }
        int[] unlocks = new int[3];
        // unlocks[0..2] holds slots 2..4.
        for (int s = 2; s <= 4; s++) unlocks[s - 2] = score(player, "un_origin.unlock_s" + s);
        UnOriginNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new TrainingSyncPacket(score(player, "un_origin.ability_pts"), score(player, "un_origin.stat_pts"),
                        alloc, tenths, unlocks));
    }

    /**
     * Spends Stat Points to raise a stat by 0.5. The first tier costs 1 point; each further
     * tier costs one point more, up to four tiers (+2.0). Increases both the rolled stat and its pot.
     */
    public static boolean spendStat(ServerPlayer player, String key, boolean feedback) {
        int alloc = score(player, "un_origin.alloc_" + key);
        if (alloc >= 4) {
            if (feedback) player.m_5661_(Component.m_237113_("§cTraining maxed (+2.0)."), true);
            return false;
        }
        // Tiers cost 1, 2, 3 and 4 points, so a full +2.0 costs 10.
        int cost = alloc + 1;

        int pts = score(player, "un_origin.stat_pts");
        if (pts < cost) {
            if (feedback) player.m_5661_(Component.m_237113_("§cNeed " + cost + " Stat Points."), true);
            return false;
        }
        // Every check runs before any state changes, so a rejected spend leaves tags and scores
        // untouched.
        int tenths = statTenths(player, key);
        if (tenths < 0) {
            if (feedback) player.m_5661_(Component.m_237113_("§cRoll a power first."), true);
            return false;
        }
        // Partial purchase: if a tier spans the 10.0 ceiling, it buys only the remaining
        // increment and marks the spend as partial; a stat already at the ceiling is rejected.
        if (tenths >= 100) {
            if (feedback) player.m_5661_(Component.m_237113_("§cStat is at its 10.0 ceiling."), true);
            return false;
        }
        // For example, at 97 tenths the step is 3, so 100 is stored along with the marker
        // "sp_part_{key}.3".
        int step = Math.min(5, 100 - tenths);
        writeStatTenths(player, key, tenths + step);
        // A partial step always lands on 100, which blocks further spends. The marker therefore
        // always belongs to the most recent tier.
        if (step < 5) {
            // Mark as partial so a later refund can return only the actual increment.
            player.m_20049_("un_origin.sp_part_" + key + "." + step);
        }
        // The pot is capped at 100 on its own, separately from the rolled stat.
        setScore(player, "un_origin.pot_" + key, Math.min(100, score(player, "un_origin.pot_" + key) + step));
        setScore(player, "un_origin.alloc_" + key, alloc + 1);
        setScore(player, "un_origin.stat_pts", pts - cost);
        sendSync(player);
        return true;
    }

    /**
     * Undoes one spend on a stat, returning the points paid for that tier to the Stat Pool.
     * If the most-recent spend was partial (reached the 10.0 ceiling), only the actual increment is
     * subtracted from the rolled stat and pot value.
     */
    public static boolean refundStat(ServerPlayer player, String key, boolean feedback) {
        int alloc = score(player, "un_origin.alloc_" + key);
        if (alloc <= 0) {
            if (feedback) player.m_5661_(Component.m_237113_("§cNothing to refund."), true);
            return false;
        }
        // This must run before writeStatTenths, which would otherwise clear the marker and turn
        // the partial refund into a full 5.
        int step = consumePartial(player, key);  // 5 = full tier; 1–4 = partial-cap step

        int tenths = statTenths(player, key);
        // An unrolled stat skips the tag write but still has its pot, alloc and points adjusted.
        if (tenths >= 0) writeStatTenths(player, key, tenths - step);
        setScore(player, "un_origin.pot_" + key, Math.max(0, score(player, "un_origin.pot_" + key) - step));
        setScore(player, "un_origin.alloc_" + key, alloc - 1);
        // Refund matches the cost paid for this tier (= alloc).
        setScore(player, "un_origin.stat_pts", score(player, "un_origin.stat_pts") + alloc);
        sendSync(player);
        return true;
    }

    /** Spends Ability Points to unlock slot {@code slot} (2–4). Cost grows with rank: slot 2 = 1, slot 3 = 2, slot 4 = 3. */
    public static boolean spendUnlock(ServerPlayer player, int slot, boolean feedback) {
        // Out-of-range slots are rejected silently, even when feedback is requested.
        if (slot < 2 || slot > 4) return false;
        // Slot 2 costs 1 point, slot 3 costs 2 and slot 4 costs 3.
        int cost = slot - 1;
        if (score(player, "un_origin.unlock_s" + slot) >= 1) {
            if (feedback) player.m_5661_(Component.m_237113_("§cSlot " + slot + " already unlocked."), true);
            return false;
        }
        int pts = score(player, "un_origin.ability_pts");
        if (pts < cost) {
            if (feedback) player.m_5661_(Component.m_237113_("§cNeed " + cost + " Ability Points."), true);
            return false;
        }
        setScore(player, "un_origin.unlock_s" + slot, 1);
        setScore(player, "un_origin.ability_pts", pts - cost);
        sendSync(player);
        return true;
    }
}
