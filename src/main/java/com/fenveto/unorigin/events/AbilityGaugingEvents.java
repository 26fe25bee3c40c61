package com.fenveto.unorigin.events;

import com.fenveto.unorigin.init.ModItems;
import com.fenveto.unorigin.settings.SettingsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ability Gauging. Two modes, both gated on player TAGS:
 *
 *  - EYE MODE (tag {@code un_origin.gauging_aura_scope}): right-clicking while
 *    LOOKING AT a living entity within 30 blocks prints a short readout:
 *    target name, power and an approximate level.
 *  - TOUCH MODE (tag {@code un_origin.gauging_touch_scan}): the marker is
 *    consumed on the user's next END-phase player tick, which does a
 *    server-side 4.5 block reach raytrace and prints a DETAILED scan: target
 *    name, power, tier (Low/Mid/High/Elite from its power_level 10x-scale
 *    score), numeric level, its strongest potential stat + multiplier, and
 *    current/max aura.
 *
 * All data is SERVER-SCOREBOARD / tag driven. Targets wearing the Joker mask
 * only ever show their alias.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AbilityGaugingEvents {

    // stat potential / multiplier objectives + labels (same order)
    private static final String[] STAT_OBJ  = {
        "un_origin.pot_power", "un_origin.pot_speed", "un_origin.pot_trick",
        "un_origin.pot_recovery", "un_origin.pot_defense"
    };
    private static final String[] MULT_OBJ  = {
        "un_origin.mult_power", "un_origin.mult_speed", "un_origin.mult_trick",
        "un_origin.mult_recovery", "un_origin.mult_defense"
    };
    private static final String[] STAT_NAME = { "Power", "Speed", "Trick", "Recovery", "Defense" };

    // ==========================================================
    // MODE TAGS -> raytrace + fire
    // ==========================================================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires twice per tick (START and END), so this keeps the work to one pass
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // The touch marker is one-shot: the scan runs first and the tag is removed after, so each
        // time the tag is added, exactly one scan follows, on the next END tick.
        if (player.m_19880_().contains("un_origin.gauging_touch_scan")) {
            touchScan(player, level);
            player.m_20137_("un_origin.gauging_touch_scan");
        }
        // (Eye/aura scan is triggered on RIGHT-CLICK - see tryScan / the
        // interact hooks below - not every tick.)

        player.m_20149_();
    }

    // ==========================================================
    // TOUCH MODE - ray-trace to a struck player (scoreboard can't)
    // ==========================================================

    private static void touchScan(ServerPlayer player, ServerLevel level) {
        // 4.5 blocks is the touch reach. A miss still uses up the tag, so the user must be
        // re-tagged to try again.
        LivingEntity target = rayTarget(player, level, 4.5);
        if (target == null) {
            player.m_5661_(
                    Component.m_237113_("\u00A7b[Scan] \u00A77No target in reach."), true);
            return;
        }
        // TOUCH mode uses the FULL scanner (detailed scoreboard readout); only
        // right-click is vague. printDetails does identity-masking internally.
        printDetails(player, level, target);
    }

    /**
     * Full detailed scan from server scoreboard.
     *  - Masked Joker (JOKER_MASK worn): the entire technical readout is
     *    replaced with "?"s and the mask's alias.
     */
    private static void printDetails(ServerPlayer player, ServerLevel level, LivingEntity target) {
        // ----- Masked Joker: nothing revealed -----
        if (isMasked(target)) {
            // The masked readout keeps the normal frame but shows "?" in every field, so nothing
            // about the wearer leaks.
            StringBuilder m = new StringBuilder();
            m.append("\n");
            m.append("\u00A7b\u00A7m                    \n");
            m.append("\u00A7b\u00A7l  AURA SCAN\u00A7r  \u00A77").append(maskedName(target)).append("\n");
            m.append("\u00A77  Power: \u00A7f?????\n");
            m.append("\u00A77  Tier: \u00A7f?.?\u00A77   Level: \u00A7f?.?\n");
            m.append("\u00A78  The mask reveals nothing.\n");
            m.append("\u00A7b\u00A7m                    ");
            player.m_213846_(Component.m_237113_(m.toString()));
            return;
        }
        String powerShort = powerShortOf(target);
        int lvl = levelOf(level, target);   // PL x10

        // A target counts as powerless only when it has no power tag and its level is zero or
        // less. Either one alone still gives a readout.
        if (powerShort == null && lvl <= 0) {
            player.m_5661_(
                    Component.m_237113_("\u00A7b[Scan] \u00A77" + targetName(target) + " has no detectable power."), true);
            return;
        }

        // strongest potential stat
        int hiPot = -1; int hiIdx = 0;
        for (int i = 0; i < STAT_OBJ.length; i++) {
            int v = score(level, target, STAT_OBJ[i]);
            if (v > hiPot) { hiPot = v; hiIdx = i; }
        }
        // multiplier average
        int multSum = 0; int multCount = 0;
        for (String m : MULT_OBJ) {
            int v = score(level, target, m);
            if (v > 0) { multSum += v; multCount++; }
        }
        double mult = multCount > 0 ? (multSum / (double) multCount) / 100.0 : 1.0;

        int aura = score(level, target, "un_origin.aura");
        int auraMax = score(level, target, "un_origin.aura_max");

        StringBuilder b = new StringBuilder();
        b.append("\n");
        b.append("\u00A7b\u00A7m                    \n");
        b.append("\u00A7b\u00A7l  AURA SCAN\u00A7r  \u00A77").append(targetName(target)).append("\n");
        b.append("\u00A77  Power: \u00A7f").append(powerShort == null ? "Unknown" : prettify(powerShort)).append("\n");
        // Tier and level both read the x10 value. For example, 35 is shown as "High", level "3.5".
        b.append("\u00A77  Tier: \u00A7f").append(tierOf(lvl)).append("\u00A77   Level: \u00A7f").append(levelStr(lvl)).append("\n");
        b.append("\u00A77  Top Stat: \u00A7f").append(STAT_NAME[hiIdx]).append(" \u00A77(potential \u00A7f")
         .append(oneDecimal(hiPot)).append("\u00A77)\n");
        b.append("\u00A77  Multiplier: \u00A7f").append(String.format("%.1f", mult)).append("x\n");
        b.append("\u00A77  Aura: \u00A7f").append(aura).append("\u00A77 / \u00A7f").append(auraMax).append("\n");
        b.append("\u00A7b\u00A7m                    ");

        player.m_213846_(Component.m_237113_(b.toString()));
    }

    // ==========================================================
    // EYE MODE - right-click while LOOKING at an entity -> short scan
    // ==========================================================

    /** Per-player last-scan tick, to rate-limit the right-click spam. */
    private static final Map<String, Integer> lastScan = new HashMap<>();

    /**
     * Right-click scan for players tagged {@code un_origin.gauging_aura_scope}.
     * Finds the living entity the player is looking at (up to 30 blocks) and
     * prints its power and an approximate level.
     */
    public static void tryScan(ServerPlayer player) {
        if (!player.m_19880_().contains("un_origin.gauging_aura_scope")) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // short cooldown so holding right-click doesn't machine-gun messages
        String uuid = player.m_20149_();
        Integer last = lastScan.get(uuid);
        // tickCount starts over on a new player entity. If the current count is below the stored
        // one, the cooldown is skipped instead of blocking until it catches up.
        if (last != null && player.f_19797_ >= last && player.f_19797_ - last < 5) return;
        // The stamp is taken before the raytrace, so misses and masked targets also start the
        // cooldown.
        lastScan.put(uuid, player.f_19797_);

        LivingEntity target = rayTarget(player, level, 30.0);
        if (target == null) {
            player.m_5661_(
                Component.m_237113_("\u00A7b[Scope] \u00A77No target within 30 blocks."), true);
            return;
        }

        // ----- Masked Joker: never peeled (enforced for ALL observers) -----
        if (isMasked(target)) {
            player.m_5661_(
                Component.m_237113_("\u00A7b[Scope] \u00A7f" + maskedName(target)
                    + " \u00A77- \u00A78identity concealed."), false);
            return;
        }

        String powerShort = powerShortOf(target);
        int lvl = levelOf(level, target);   // PL x10
        if (powerShort == null && lvl <= 0) {
            player.m_5661_(
                Component.m_237113_("\u00A7b[Scope] \u00A77" + targetName(target) + " reads as powerless."), false);
            return;
        }

        String powerName = powerShort == null ? "Unknown" : prettify(powerShort);
        // x10 value to a whole level, rounded half up. For example, 35 becomes 3.5, which gives 4.
        // Values under 5, including a missing level (0), are raised to 1.
        int tier = (int) Math.round(lvl / 10.0);     // PL x10 -> numeric tier
        if (tier < 1) tier = 1;
        player.m_5661_(
            Component.m_237113_("\u00A7b[Scope] \u00A7f" + targetName(target)
                + " \u00A77- \u00A7f" + powerName + "\u00A77, Level \u00A7b~" + tier), false);
    }

    // ==========================================================
    // RIGHT-CLICK hooks - trigger the eye-mode scan
    // ==========================================================

    @SubscribeEvent
    public static void onScopeClickItem(PlayerInteractEvent.RightClickItem event) {
        // Scans run on the server only. Each interact event fires once per hand, so only the main
        // hand counts.
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (event.getEntity() instanceof ServerPlayer player) tryScan(player);
    }

    @SubscribeEvent
    public static void onScopeClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (event.getEntity() instanceof ServerPlayer player) tryScan(player);
    }

    @SubscribeEvent
    public static void onScopeClickEntity(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (event.getEntity() instanceof ServerPlayer player) tryScan(player);
    }

    // ==========================================================
    // Shared reach raytrace
    // ==========================================================

    private static LivingEntity rayTarget(ServerPlayer player, ServerLevel level, double range) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        Vec3 end = start.m_82549_(look.m_82490_(range));
        // The candidate box is the player's box swept along the look vector for the full range,
        // plus 1 block of margin, so any entity the ray could touch is inside it.
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
        List<Entity> candidates = level.m_6249_(player, search,
                e -> e instanceof LivingEntity && e.m_6084_() && e != player);
        // Squared distances are compared. Starting at range² means a hit must lie strictly within
        // range, and the nearest clipped entity wins.
        double best = range * range;
        LivingEntity hit = null;
        for (Entity e : candidates) {
            // Hit boxes are inflated by 0.35 so thin or moving targets are easier to hit.
            AABB eb = e.m_20191_().m_82400_(0.35D);
            Optional<Vec3> clip = eb.m_82371_(start, end);
            if (clip.isPresent()) {
                double d = start.m_82557_(clip.get());
                if (d < best) { best = d; hit = (LivingEntity) e; }
            }
        }
        return hit;
    }

    // ==========================================================
    // Target readers (server-scoreboard driven)
    // ==========================================================

    /** Returns the target's power short-name (tag {@code un_origin.power.X} or {@code un_origin.has.X}). */
    private static String powerShortOf(LivingEntity e) {
        String first = null;
        for (String tag : e.m_19880_()) {
            if (tag.startsWith("un_origin.power.")) {
                String s = tag.substring("un_origin.power.".length());
                if (s.equals("aura_manipulation")) return s;
                return s;   // any power tag is authoritative
            }
            if (tag.startsWith("un_origin.has.")) {
                String s = tag.substring("un_origin.has.".length());
                if (s.equals("aura_manipulation")) return s;
                if (first == null) first = s;
            }
        }
        return first;
    }

    /** PL x10; 0 if not set. */
    private static int levelOf(ServerLevel level, LivingEntity e) {
        // A positive power_level score wins. Otherwise the first parseable tag such as
        // "un_origin.pl.35" gives 35, even if that value is zero or negative.
        int s = score(level, e, "power_level");
        if (s > 0) return s;
        for (String tag : e.m_19880_()) {
            if (tag.startsWith("un_origin.pl.")) {
                try { return Integer.parseInt(tag.substring("un_origin.pl.".length())); }
                catch (NumberFormatException ignored) {}
            }
        }
        return 0;
    }

    /** A player wearing the Joker mask in the head slot. */
    private static boolean isMasked(LivingEntity e) {
        // Only players can be masked. The mask must be in the head slot.
        return e instanceof Player p && p.m_6844_(EquipmentSlot.HEAD)
                .m_150930_(ModItems.JOKER_MASK.get());
    }

    /** The wearer's settings alias, or "???" if none. */
    private static String maskedName(LivingEntity e) {
        // Non-players and empty aliases fall back to "???".
        if (e instanceof ServerPlayer sp) {
            String a = SettingsManager.get(sp).m_128461_("Alias");
            if (!a.isEmpty()) return a;
        }
        return "???";
    }

    private static String targetName(LivingEntity e) {
        // Masking is checked here too, so every caller gets the alias, never the real name.
        if (isMasked(e)) return maskedName(e);   // never the real name while masked
        if (e instanceof Player p) return p.m_36316_().getName();
        return e.m_6095_().m_20676_().getString();
    }

    /**
     * For example, "aura_manipulation" becomes "Aura Manipulation". Empty pieces from doubled or
     * edge underscores are dropped, and the rest of each word keeps its case.
     */
    private static String prettify(String shortName) {
        String[] parts = shortName.split("_");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
        }
        return sb.toString();
    }

    /**
     * x10 bands: below 20 is Low, 20–34 Mid, 35–49 High, 50 and above Elite.
     */
    private static String tierOf(int levelx10) {
        if (levelx10 < 20) return "Low";
        if (levelx10 < 35) return "Mid";
        if (levelx10 < 50) return "High";
        return "Elite";
    }

    private static String levelStr(int levelx10) {
        if (levelx10 <= 0) return "?";
        return String.format("%.1f", levelx10 / 10.0);
    }

    private static String oneDecimal(int x10) {
        if (x10 < 0) x10 = 0;
        return String.format("%.1f", x10 / 10.0);
    }

    /**
     * Caster-level scale 0..1 (PL 1.1 -> 0.0, PL 10.0 -> 1.0).
     */
    private static double scaleFactor(ServerPlayer player) {
        int lvl = score((ServerLevel) player.m_9236_(), player, "power_level");
        double t = (lvl - 11) / 89.0;
        if (t < 0) t = 0;
        if (t > 1) t = 1;
        return t;
    }

    /** Server-side scoreboard read; 0 if objective or score is missing. */
    private static int score(ServerLevel level, LivingEntity e, String obj) {
        // A missing objective, a missing entry and any exception all read as 0, so callers cannot
        // tell "unset" from a real zero.
        try {
            ServerScoreboard sb = level.m_6188_();
            Objective o = sb.m_83477_(obj);
            if (o == null) return 0;
            // Scores are keyed by scoreboard name: the player name for players, the UUID string
            // for other entities.
            String name = e.m_6302_();
            if (!sb.m_83461_(name, o)) return 0;
            return sb.m_83471_(name, o).m_83400_();
        } catch (Exception ignored) { return 0; }
    }
}
