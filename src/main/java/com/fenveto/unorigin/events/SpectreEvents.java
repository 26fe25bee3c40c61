package com.fenveto.unorigin.events;

import com.fenveto.unorigin.block.RecoveryMachineBlock;
import com.fenveto.unorigin.entity.AgentEntity;
import com.fenveto.unorigin.init.ModBlocks;
import com.fenveto.unorigin.init.ModEntities;

import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Spectre: hostile operatives that sweep for players with an apparent power
 * level of 50 or more, can disable a victim's ability on a hit, and direct them to
 * a hidden base. This class also builds and garrisons that base.
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpectreEvents {

    /** Natural-only Power pool for a Spectre operative. */
    private static final String[] NATURAL_POOL = {
            "hypnosis", "nightmare", "illumination", "ability_gauging",
            "phase_shift", "contact_shred"
    };

    /** Codenames shown over operatives. */
    private static final String[] CODENAMES = {
            "Wraith", "Shade", "Veil", "Husk", "Phantom",
            "Mist", "Hollow", "Gloom", "Cipher", "Null"
    };

    /** The 50+ surveillance threshold. */
    private static final int TIER_THRESHOLD = 50;

    /** Operative roll cadence: every 30 s. */
    private static final int CHECK_INTERVAL = 600;
    /** Cooldown after a sweep -- ~6 min. */
    private static final int SPAWN_COOLDOWN = 7200;
    /** Short cooldown when the roll fails -- ~2 min. */
    private static final int RETRY_COOLDOWN = 2400;
    /**
     * Chance that a due check sends a sweep. The other 70% sets RETRY_COOLDOWN.
     */
    private static final double SPAWN_CHANCE = 0.30;
    /** Chance an operative's hit disables the victim's ability (~35%). */
    private static final double INJECT_CHANCE = 0.35;

    /**
     * Finalizes Spectre operatives as they join the world: mobs tagged by a sweep,
     * and Spectre agents that have not had their power rolled yet.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.Mob)) return;
        var mob = (net.minecraft.world.entity.Mob) event.getEntity();
        boolean tagged = mob.m_19880_().contains("un_origin.spectre_spawn");
        // A Spectre agent that joined without being rolled yet.
        boolean typed = mob instanceof AgentEntity agent
                && agent.m_6095_() == ModEntities.SPECTRE.get()
                && !mob.m_19880_().contains("un_origin.power_rolled");
        if (!tagged && !typed) return;
        finalizeOperative(mob, false);
    }

    /** Generic operative uniform + natural-only power roll + 60 hp + codename. */
    public static void finalizeOperative(Mob mob, boolean guard) {
        // Drop the spawn tag first and set power_rolled below, so a later re-join (chunk reload)
        // matches neither onJoin test and keeps its roll.
        mob.m_20137_("un_origin.spectre_spawn");
        // Strip any previously rolled power tags.
        for (String t : new ArrayList<>(mob.m_19880_())) {
            if (t.startsWith("un_origin.power.") || t.startsWith("un_origin.pl.")) {
                mob.m_20137_(t);
            }
        }

        // Random natural Power from the pool.
        String power = NATURAL_POOL[mob.m_217043_().m_188503_(NATURAL_POOL.length)];
        var hp = mob.m_21051_(Attributes.f_22276_);
        // Sets max health, then current health. Without the second call a mob could sit at its old
        // health under the new 60 cap.
        if (hp != null) { hp.m_22100_(60.0); mob.m_21153_(60.0f); }

        String code = CODENAMES[mob.m_217043_().m_188503_(CODENAMES.length)];

        mob.m_20049_("un_origin.spectre_operative");
        mob.m_20049_("un_origin.has_power");
        mob.m_20049_("un_origin.power_rolled");
        mob.m_20049_("un_origin.power." + power);
        mob.m_20049_("un_origin.pl.30");
        if (guard) mob.m_20049_("un_origin.spectre_guard");

        mob.m_6593_(Component.m_237113_("[" + code + "]")
                .m_130940_(ChatFormatting.DARK_AQUA));
        mob.m_20340_(true);

        if (mob instanceof AgentEntity agent) {
            // Variant 2 is what onHurt matches when telling hunting operatives to stand down.
            agent.setVariant(2);
            // Guards persist; other operatives don't.
            agent.setPersist(guard);
        }
    }

    /** Roll to send a sweep against a player whose apparent power level is 50+. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both START and END phases. Without this the check would run twice
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Runs once per 30 s, 300 ticks into each cycle. The guard check fires at tick % 400 ==
        // 150, so the two never share a tick: 300 and 150 differ modulo 200, the gcd of 600 and
        // 400.
        if (player.f_19797_ % CHECK_INTERVAL != 300) return;
        if (player.m_7500_() || player.m_5833_()) return;
        // Both toggles must be on for a sweep.
        if (!cfg(player, "spectre_spawn", true) || !cfg(player, "spectre_ambush", true)) return;

        int cd = score(player, "un_origin.spectre_cd");
        // The cooldown is only looked at on check ticks, so it drops by CHECK_INTERVAL per check.
        // SPAWN_COOLDOWN 7200 skips 12 checks (6 min) and RETRY_COOLDOWN 2400 skips 4 (2 min). It
        // counts down even while the player is below the threshold.
        if (cd > 0) { setScore(player, "un_origin.spectre_cd", Math.max(0, cd - CHECK_INTERVAL)); return; }

        if (apparentLevel(player) < TIER_THRESHOLD) return;
        // An already disabled ability draws no sweep.
        if (player.m_19880_().contains("un_origin.power_disabled")) return;
        // Grace period: no sweep while it runs.
        if (score(player, "un_origin.spectre_grace") > 0) return;
        // An actual Spectre MEMBER is never a sweep target.
        if (score(player, "un_origin.spectre_member") == 1) return;

        // Roll for a response; a failed roll sets the short retry cooldown.
        if (player.m_217043_().m_188500_() > SPAWN_CHANCE) {
            setScore(player, "un_origin.spectre_cd", RETRY_COOLDOWN);
            return;
        }

        // One or two operatives arrive together on a ring around the player.
        int count = 1 + (player.m_217043_().m_188500_() < 0.4 ? 1 : 0);
        double ang = player.m_217043_().m_188500_() * Math.PI * 2;
        double dist = 30 + player.m_217043_().m_188500_() * 18;   // 30-48 block ring
        for (int i = 0; i < count; i++) {
            var mob = ModEntities.SPECTRE.get().m_20615_(level);
            if (mob == null) continue;
            // The second operative is shifted 2 in x and 1 in z so the pair don't stack. The int
            // cast truncates toward zero.
            int ox = (int) (player.m_20185_() + Math.cos(ang) * dist) + i * 2, oz = (int) (player.m_20189_() + Math.sin(ang) * dist) + i;
            int oy = level.m_6924_(Heightmap.Types.WORLD_SURFACE, ox, oz);
            mob.m_7678_(ox + 0.5, oy, oz + 0.5, player.m_217043_().m_188501_() * 360.0f, 0.0f);
            // Tagged before the add so onJoin, which fires during the add, finalizes it.
            mob.m_20049_("un_origin.spectre_spawn");   // finalized in onJoin
            level.m_7967_(mob);
            mob.m_6710_(player);
        }
        setScore(player, "un_origin.spectre_cd", SPAWN_COOLDOWN);
        return;
    }

    /**
     * While a player is within 64 blocks of the HQ, replenishes one guard at a time
     * until six guards are present around it.
     */
    @SubscribeEvent
    public static void onGuardRespawnTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        if (player.f_19797_ % 400 != 150) return;   // one HQ re-check every 20 s
        // Only once the HQ exists, and only in the overworld, where it stands.
        if (level != level.m_7654_().m_129783_()) return;
        if (fakeScore(level, "base_set") != 1) return;
        var base = new BlockPos(fakeScore(level, "base_x"), fakeScore(level, "base_y"), fakeScore(level, "base_z"));
        // Squared distance against 64² = 4096, so no square root is needed.
        if (player.m_20183_().m_123331_(base) > 64.0 * 64.0) return;
        // Counts guards in a 48-block box around the HQ. A guard that has strayed farther counts
        // as missing, so a replacement is sent.
        int guards = level.m_6443_(AgentEntity.class, new AABB(base).m_82400_(48),
                agent -> agent.m_19880_().contains("un_origin.spectre_guard")).size();
        if (guards >= 6) return;

        var g = ModEntities.SPECTRE.get().m_20615_(level);
        if (g == null) return;
        // Place near the HQ build's fixed spots (relative to base).
        int[][] spots = {{5,1,-5},{-5,1,-5},{0,1,-6},{2,7,-2},{-2,7,2},{2,13,3},{8,7,-8}};
        int[] sp = spots[player.m_217043_().m_188503_(spots.length)];
        g.m_7678_(base.m_123341_() + sp[0] + 0.5, base.m_123342_() + sp[1], base.m_123343_() + sp[2] + 0.5, 0, 0);
        level.m_7967_(g);
        // Joining already ran onJoin on this agent as a non-guard, since it is a Spectre with no
        // power_rolled tag. This second pass adds the guard tag and persistence, and its tag strip
        // leaves only one power tag.
        finalizeOperative(g, true);   // persist + rolled + tagged + named
    }

    /**
     * A direct hit from an operative may disable a 50+ Power: the victim is tagged
     * power_disabled, operatives hunting them stand down, the base location is
     * revealed, and a non-guard operative vanishes.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        // The direct entity: a projectile hit has the projectile here, not the operative, and
        // passes.
        var src = event.getSource().m_7640_();
        if (!(src instanceof Mob attacker)) return;
        if (!attacker.m_19880_().contains("un_origin.spectre_operative")) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        // Spectre members aren't chased by their own.
        if (score(victim, "un_origin.spectre_member") == 1) return;
        if (victim.m_19880_().contains("un_origin.power_disabled")) return;
        // Reads the raw power_level, not apparentLevel. A deamplified 80 (apparent 40) draws no
        // sweep but can still be disabled when hit.
        if (score(victim, "power_level") < TIER_THRESHOLD) return;
        // Passes 35% of the time.
        if (attacker.m_217043_().m_188500_() > INJECT_CHANCE) return;
        if (!(victim.m_9236_() instanceof ServerLevel vlvl)) return;

        victim.m_20049_("un_origin.power_disabled");
        victim.m_20137_("un_origin.scaling_applied");
        vlvl.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_11968_,
                SoundSource.HOSTILE, 1.0f, 1.7f);
        victim.m_213846_(Component.m_237113_("§3[Spectre] §fYour ability has been disabled."));
        // Operatives hunting this player stand down.
        for (var nearby : vlvl.m_6443_(AgentEntity.class,
                victim.m_20191_().m_82400_(48),
                agent -> agent.getVariant() == 2
                        && agent.m_5448_() == victim)) {
            nearby.m_6710_(null);
        }
        // Reveal the base (built on first use, in the overworld) where the ability can be regained.
        var base = resolveBase(vlvl.m_7654_().m_129783_(), victim.m_20183_());
        victim.m_213846_(Component.m_237113_("§3[Spectre] §f\"If you wish to regain your ability, report to §b"
                + base.m_123341_() + ", " + base.m_123342_() + ", " + base.m_123343_() + "§f. On our terms.\""));

        // A roaming operative vanishes after the disable; base guards stay.
        if (!attacker.m_19880_().contains("un_origin.spectre_guard")) {
            vlvl.m_8767_(ParticleTypes.f_123755_, attacker.m_20185_(), attacker.m_20186_() + 1.0,
                    attacker.m_20189_(), 30, 0.4, 0.8, 0.4, 0.02);
            vlvl.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
                    SoundEvents.f_11852_, SoundSource.HOSTILE, 0.8f, 0.7f);
            // Removed without dying, so onDeath does not fire and nothing drops.
            attacker.m_146870_();
        }
    }

    /** A slain operative drops a syringe disabler (12%) or a deamplifier (40%). */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        var dead = event.getEntity();
        if (!dead.m_19880_().contains("un_origin.spectre_operative")) return;

        // One roll decides: r < 0.12 gives a disabler (12%), 0.12 ≤ r < 0.52 a deamplifier (40%).
        double r = dead.m_217043_().m_188500_();
        net.minecraft.world.item.ItemStack drop = null;
        if (r < 0.12) drop = new net.minecraft.world.item.ItemStack(com.fenveto.unorigin.init.ModItems.SYRINGE_DISABLER.get());
        else if (r < 0.52) drop = new net.minecraft.world.item.ItemStack(com.fenveto.unorigin.init.ModItems.DEAMPLIFIER.get());
        // The remaining ~48% drop nothing.
        if (drop != null) {
            var item = new net.minecraft.world.entity.item.ItemEntity(dead.m_9236_(),
                    dead.m_20185_(), dead.m_20186_() + 0.3, dead.m_20189_(), drop);
            // Standard pickup delay, so the item is not collected on the tick it appears.
            item.m_32060_();
            dead.m_9236_().m_7967_(item);
        }
    }

    /** The base's position: the recorded one if a base exists, otherwise a new base
     *  is built 250-400 blocks from {@code near} and recorded. */
    public static net.minecraft.core.BlockPos resolveBase(ServerLevel level, net.minecraft.core.BlockPos near) {
        // A base counts as existing only when base_set reads 1. A missing objective reads 0.
        if (fakeScore(level, "base_set") == 1) {
            return new net.minecraft.core.BlockPos(
                    fakeScore(level, "base_x"), fakeScore(level, "base_y"), fakeScore(level, "base_z"));
        }
        double ang = level.m_213780_().m_188500_() * Math.PI * 2;
        // Distance 250 up to just under 400 blocks, in a random direction.
        double dist = 250 + level.m_213780_().m_188500_() * 150;
        int bx = near.m_123341_() + (int) (Math.cos(ang) * dist), bz = near.m_123343_() + (int) (Math.sin(ang) * dist);
        // The point may be moved. The result is read as [x, z].
        var ba = com.fenveto.unorigin.school.ReservedAreas.shift(level, bx, bz);
        bx = ba[0]; bz = ba[1];
        // Block to chunk coordinate by arithmetic shift, which floors: 37 >> 4 = 2, -17 >> 4 = -2.
        // The chunk must be loaded or the heightmap read is not valid.
        level.m_6325_(bx >> 4, bz >> 4);   // load the chunk before reading the surface height
        int by = level.m_6924_(Heightmap.Types.WORLD_SURFACE, bx, bz);
        return generateBase(level, new net.minecraft.core.BlockPos(bx, by, bz));
    }

    /** Build the HQ at an anchor + record the base. */
    public static net.minecraft.core.BlockPos generateBase(ServerLevel level, net.minecraft.core.BlockPos base) {
        // Build first, then record. Recording needs the un_origin.spectre_base objective. Without
        // it nothing is stored, base_set keeps reading 0, and each resolveBase call builds again.
        buildBase(level, base);
        setFakeScore(level, "base_set", 1);
        setFakeScore(level, "base_x", base.m_123341_());
        setFakeScore(level, "base_y", base.m_123342_());
        setFakeScore(level, "base_z", base.m_123343_());
        return base;
    }

    /**
     * Inclusive on both ends, corners in either order: -10..10 covers 21 blocks.
     */
    private static void fill(ServerLevel level, net.minecraft.core.BlockPos o, int x1, int y1, int z1, int x2, int y2, int z2, net.minecraft.world.level.block.state.BlockState state) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                    level.m_46597_(o.m_7918_(x, y, z), state);
    }

    /** Hollow wall ring with pillar corners and evenly spaced window slits. */
    private static void tierShell(ServerLevel level, net.minecraft.core.BlockPos o, int r, int yBot, int yTop,
                                  net.minecraft.world.level.block.state.BlockState wall,
                                  net.minecraft.world.level.block.state.BlockState pillar,
                                  net.minecraft.world.level.block.state.BlockState window,
                                  int winLow, int winHigh) {
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) {
                // Only the ring is written. The interior is left to the caller's fills.
                boolean edge = Math.abs(x) == r || Math.abs(z) == r;
                if (!edge) continue;
                boolean corner = Math.abs(x) == r && Math.abs(z) == r;
                for (int y = yBot; y <= yTop; y++) {
                    // Java's % keeps the sign, so -3 % 3 == 0 and windows are symmetric. Windows
                    // fall at z or x = ±6, ±3, 0 for r 9, at ±3 and 0 for r 6, and only at 0 for r
                    // 4.
                    var st = corner ? pillar : wall;
                    // windows: every third block along each wall, kept off the corners
                    if (!corner && y >= winLow && y <= winHigh
                            && ((Math.abs(x) == r && z % 3 == 0 && Math.abs(z) < r - 1)
                            || (Math.abs(z) == r && x % 3 == 0 && Math.abs(x) < r - 1)))
                        st = window;
                    level.m_46597_(o.m_7918_(x, y, z), st);
                }
            }
    }

    /**
     * The hidden base, built relative to the recorded base position: three
     * receding tiers (radius 9 / 6 / 4) with window bands and stairs between them,
     * the recovery machine in a barred cage on the top tier, a suppression field on
     * the second tier, Leilah, and a starting guard detail.
     */
    private static void buildBase(ServerLevel level, net.minecraft.core.BlockPos o) {
        var bricks = net.minecraft.world.level.block.Blocks.f_152589_.m_49966_();
        var polished = net.minecraft.world.level.block.Blocks.f_152555_.m_49966_();
        var tiles = net.minecraft.world.level.block.Blocks.f_152559_.m_49966_();
        var chiseled = net.minecraft.world.level.block.Blocks.f_152593_.m_49966_();
        var tinted = net.minecraft.world.level.block.Blocks.f_152498_.m_49966_();   // lower tier windows
        var pane = net.minecraft.world.level.block.Blocks.f_50306_.m_49966_();
        var blueGlass = net.minecraft.world.level.block.Blocks.f_50203_.m_49966_();   // top tier windows only
        var light = net.minecraft.world.level.block.Blocks.f_152480_.m_49966_();
        var warped = net.minecraft.world.level.block.Blocks.f_50656_.m_49966_();
        var lantern = net.minecraft.world.level.block.Blocks.f_50682_.m_49966_();
        var hangLantern = net.minecraft.world.level.block.Blocks.f_50682_.m_49966_()
                .m_61124_(net.minecraft.world.level.block.LanternBlock.f_153459_, true);
        var slab = net.minecraft.world.level.block.Blocks.f_152561_.m_49966_();
        var bars = net.minecraft.world.level.block.Blocks.f_50183_.m_49966_();
        var stairN = net.minecraft.world.level.block.Blocks.f_152556_.m_49966_()
                .m_61124_(net.minecraft.world.level.block.StairBlock.f_56841_, net.minecraft.core.Direction.NORTH);
        var stairS = net.minecraft.world.level.block.Blocks.f_152556_.m_49966_()
                .m_61124_(net.minecraft.world.level.block.StairBlock.f_56841_, net.minecraft.core.Direction.SOUTH);

        // -- foundation and ground floor --
        fill(level, o, -10, -2, -10, 10, -1, 10, polished);                    // footprint slab
        fill(level, o, -9, 0, -9, 9, 0, 9, polished);                          // interior floor
        // Replaces whatever terrain sits inside before the shell goes up.
        fill(level, o, -8, 1, -8, 8, 5, 8, light);                             // light the interior
        // tier 1 shell r9, walls y1-5
        tierShell(level, o, 9, 1, 5, bricks, chiseled, tinted, 2, 3);
        // north entrance
        fill(level, o, -1, 1, -9, 1, 3, -9, light);        // doorway
        fill(level, o, -2, 1, -9, -2, 4, -9, polished);    // door columns
        fill(level, o, 2, 1, -9, 2, 4, -9, polished);
        fill(level, o, -1, 4, -9, 1, 4, -9, chiseled);     // lintel
        // -- tier 2 floor (y6) --
        fill(level, o, -9, 6, -9, 9, 6, 9, tiles);
        // Overwrites the middle of the tiled floor, so it must follow the tiles fill.
        fill(level, o, -6, 6, -6, 6, 6, 6, polished);
        // Eave ring one block outside the radius-9 shell.
        for (int i = -10; i <= 10; i++) {
            level.m_46597_(o.m_7918_(i, 6, -10), slab);   // eave ring
            level.m_46597_(o.m_7918_(i, 6, 10), slab);
            level.m_46597_(o.m_7918_(-10, 6, i), slab);
            level.m_46597_(o.m_7918_(10, 6, i), slab);
        }
        // tier 2 shell r6, walls y7-11
        fill(level, o, -5, 7, -5, 5, 11, 5, light);
        tierShell(level, o, 6, 7, 11, bricks, chiseled, tinted, 8, 9);
        // -- tier 3 floor (y12) --
        fill(level, o, -6, 12, -6, 6, 12, 6, tiles);
        fill(level, o, -4, 12, -4, 4, 12, 4, polished);
        for (int x = -7; x <= 7; x++) {                     // eave ring
            level.m_46597_(o.m_7918_(x, 12, -7), slab);
            level.m_46597_(o.m_7918_(x, 12, 7), slab);
            level.m_46597_(o.m_7918_(-7, 12, x), slab);
            level.m_46597_(o.m_7918_(7, 12, x), slab);
        }
        // tier 3 shell r4, walls y13-17
        fill(level, o, -3, 13, -3, 3, 17, 3, light);
        tierShell(level, o, 4, 13, 17, bricks, chiseled, blueGlass, 14, 16);
        // roof
        fill(level, o, -4, 18, -4, 4, 18, 4, tiles);
        level.m_46597_(o.m_7918_(-4, 18, -4), chiseled);
        level.m_46597_(o.m_7918_(4, 18, -4), chiseled);
        level.m_46597_(o.m_7918_(-4, 18, 4), chiseled);
        level.m_46597_(o.m_7918_(4, 18, 4), chiseled);
        // roof crown capped with a lantern
        level.m_46597_(o.m_7918_(0, 19, 0), net.minecraft.world.level.block.Blocks.f_152592_.m_49966_());
        level.m_46597_(o.m_7918_(0, 20, 0), net.minecraft.world.level.block.Blocks.f_152592_.m_49966_());
        level.m_46597_(o.m_7918_(0, 21, 0), lantern);
        // stairs from the ground floor up to tier 2, on a brick base
        for (int i = 0; i <= 5; i++) {
            // Steps climb north from (5,1,6) to (5,6,1). The last step sits in the tier-2 floor.
            // Bricks fill each column from y1 up to just below its step.
            level.m_46597_(o.m_7918_(5, 1 + i, 6 - i), stairN);
            if (i > 0) fill(level, o, 5, 1, 6 - i, 5, i, 6 - i, bricks);
        }
        // Headroom over the stair. It must run after the tier-2 floor fill.
        fill(level, o, 5, 6, 2, 5, 6, 4, light);            // stairwell opening in the tier-2 floor
        // stairs from tier 2 up to tier 3
        for (int i = 0; i <= 5; i++) {
            // Steps climb south from (-3,7,-4) to (-3,12,1), ending in the tier-3 floor.
            level.m_46597_(o.m_7918_(-3, 7 + i, -4 + i), stairS);
            if (i > 0) fill(level, o, -3, 7, -4 + i, -3, 6 + i, -4 + i, bricks);
        }
        // Headroom over the second stair. It must run after the tier-3 floor fills.
        fill(level, o, -3, 12, -2, -3, 12, 0, light);       // stairwell opening in the tier-3 floor
        // ground-floor partition walls with doorways
        fill(level, o, -8, 1, 2, -2, 4, 2, bricks);
        fill(level, o, -5, 1, 2, -5, 2, 2, light);           // doorway
        fill(level, o, -2, 1, 3, -2, 4, 8, bricks);
        fill(level, o, -2, 1, 5, -2, 2, 5, light);           // doorway
        // ground-floor fittings
        level.m_46597_(o.m_7918_(-6, 1, 5), net.minecraft.world.level.block.Blocks.f_50256_.m_49966_());
        level.m_46597_(o.m_7918_(-4, 1, 5), net.minecraft.world.level.block.Blocks.f_50255_.m_49966_());
        level.m_46597_(o.m_7918_(-7, 1, 3), net.minecraft.world.level.block.Blocks.f_50618_.m_49966_());
        level.m_46597_(o.m_7918_(-7, 2, 3), net.minecraft.world.level.block.Blocks.f_50618_.m_49966_());
        // lantern pedestals on the ground floor
        int[][] peds = {{7,-7},{-7,7},{-7,-7},{3,-7}};
        for (int[] p : peds) {
            level.m_46597_(o.m_7918_(p[0], 1, p[1]), chiseled);
            level.m_46597_(o.m_7918_(p[0], 2, p[1]), lantern);
        }
        // tier 2: a plank row with glass panes behind it, and lantern pedestals
        fill(level, o, -3, 7, 4, 3, 7, 4, warped);
        for (int x = -3; x <= 3; x++) {
            level.m_46597_(o.m_7918_(x, 8, 5), pane);
        }
        level.m_46597_(o.m_7918_(4, 7, -4), chiseled);
        level.m_46597_(o.m_7918_(4, 8, -4), lantern);
        level.m_46597_(o.m_7918_(-4, 7, -4), chiseled);
        level.m_46597_(o.m_7918_(-4, 8, -4), lantern);
        // tier 3: barred cage around the recovery machine, open to the south
        for (int x = -2; x <= 2; x++)
            for (int z = -2; z <= 2; z++) {
                boolean rim = Math.abs(x) == 2 || Math.abs(z) == 2;
                // Bars on the 5×5 rim, except the three middle blocks of the south side, which
                // stay open toward the machine's face.
                if (rim && (z != 2 || Math.abs(x) > 1)) level.m_46597_(o.m_7918_(x, 13, z), bars);
            }
        level.m_46597_(o.m_7918_(0, 13, 0), ModBlocks.RECOVERY_MACHINE.get().m_49966_()
                .m_61124_(RecoveryMachineBlock.FACING, Direction.SOUTH));
        level.m_46597_(o.m_7918_(0, 7, -4), ModBlocks.SUPPRESSION_FIELD.get().m_49966_());
        // hanging lanterns under the roof
        level.m_46597_(o.m_7918_(2, 17, 2), hangLantern);
        level.m_46597_(o.m_7918_(-2, 17, 2), hangLantern);
        level.m_46597_(o.m_7918_(2, 17, -2), hangLantern);
        level.m_46597_(o.m_7918_(-2, 17, -2), hangLantern);
        // Leilah on the top tier
        var leilah = ModEntities.LEILAH.get().m_20615_(level);
        if (leilah != null) {
            // Stands at (-2, 13, 3) relative to the base, just south of the cage opening. Yaw 180
            // faces north, toward the machine.
            leilah.m_7678_(o.m_123341_() - 2 + 0.5, o.m_123342_() + 13, o.m_123343_() + 3 + 0.5, 180.0f, 0.0f);
            leilah.m_20331_(true);
            leilah.m_20049_("un_origin.leilah");
            leilah.m_6593_(Component.m_237113_("Leilah").m_130940_(ChatFormatting.LIGHT_PURPLE));
            leilah.m_20340_(true);
            level.m_7967_(leilah);
        }
        // starting guard detail
        int[][] guardSpots = {{5,1,-5},{-5,1,-5},{0,1,-6},{2,7,-2},{2,13,3}};
        for (int[] gp : guardSpots) {
            var guard = ModEntities.SPECTRE.get().m_20615_(level);
            if (guard != null) {
                guard.m_7678_(o.m_123341_() + gp[0] + 0.5, o.m_123342_() + gp[1],
                        o.m_123343_() + gp[2] + 0.5, 0.0f, 0.0f);
                level.m_7967_(guard);
                // onJoin already finalized this guard as a non-guard during the add. This call
                // re-rolls it and makes it a persistent guard.
                finalizeOperative(guard, true);
            }
        }
    }

    private static int apparentLevel(ServerPlayer p) {
        int level = score(p, "power_level");
        // Integer halving while the deamp timer runs: 75 becomes 37, under the threshold of 50.
        return score(p, "un_origin.deamp_timer") > 0 ? level / 2 : level;
    }

    /**
     * Base data lives under fixed holder names in one objective. A missing objective or any error
     * reads as 0.
     */
    private static int fakeScore(ServerLevel level, String holder) {
        try {
            var s = level.m_7654_().m_129896_();
            var o = s.m_83477_("un_origin.spectre_base");
            return o == null ? 0 : s.m_83471_(holder, o).m_83400_();
        } catch (Exception ignored) { return 0; }
    }

    private static void setFakeScore(ServerLevel level, String holder, int val) {
        try {
            var s = level.m_7654_().m_129896_();
            var o = s.m_83477_("un_origin.spectre_base");
            if (o == null) return;
            s.m_83471_(holder, o).m_83402_(val);
        } catch (Exception ignored) {}
    }

    /**
     * Keyed by the player's name string. A missing objective or any error gives 0, which disables
     * cooldowns, grace and membership checks.
     */
    private static int score(net.minecraft.server.level.ServerPlayer p, String obj) {
        try {
            var s = p.f_8924_.m_129896_();
            var o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }

    /** Server toggle read from the un_origin.config objective; def when it is missing. */
    private static boolean cfg(net.minecraft.server.level.ServerPlayer player, String key, boolean def) {
        return com.fenveto.unorigin.config.ConfigBridgeEvents.flag(player.f_8924_, key, def);
    }

    /**
     * Writes nothing when the objective does not exist.
     */
    private static void setScore(net.minecraft.server.level.ServerPlayer p, String obj, int val) {
        try {
            var s = p.f_8924_.m_129896_();
            var o = s.m_83477_(obj);
            if (o == null) return;
            s.m_83471_(p.m_7755_().getString(), o).m_83402_(val);
        } catch (Exception ignored) {}
    }
}
