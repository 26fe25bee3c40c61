/*
 * Builds the mod's Forge config spec in one static initializer: each setting is defined on a
 * single builder with its key, default and, for numbers, an allowed range, and build() then
 * produces SPEC. The public fields are value handles whose get() gives the loaded setting;
 * ConfigBridgeEvents reads them that way on each write cycle. The first settings use dotted keys
 * such as "synthetics.enabled", while the later groups are placed under sections opened by push
 * and closed by pop. The push and pop calls must pair up and run in this order, or later groups
 * end up nested in an earlier section.
 */
package com.fenveto.unorigin.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class UnOriginConfig {
    /**
     * Final and assigned once, at the end of the static block, after every handle below has been
     * defined.
     */
    public static final ForgeConfigSpec SPEC;

    public static ForgeConfigSpec.BooleanValue SYNTHETICS_ENABLED;
    public static ForgeConfigSpec.DoubleValue SYN_DRAIN_FLAT_PER_SYN;
    public static ForgeConfigSpec.DoubleValue SYN_REGEN_PENALTY_PER_SYN;
    public static ForgeConfigSpec.IntValue SYN_MAX_COUNT;

    public static ForgeConfigSpec.BooleanValue ENHANCEMENT_ENABLED;
    public static ForgeConfigSpec.DoubleValue ENH_STAT_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue ENH_WRONG_BLOOD_DAMAGE;

    public static ForgeConfigSpec.IntValue AURA_AM_GROWTH_PER_STEP;
    public static ForgeConfigSpec.IntValue AURA_BEAM_DRAIN_CADENCE;

    // Faction agent spawning control
    public static ForgeConfigSpec.BooleanValue EMBER_SPAWN;
    public static ForgeConfigSpec.BooleanValue EMBER_AMBUSH;
    public static ForgeConfigSpec.BooleanValue SPECTRE_SPAWN;
    public static ForgeConfigSpec.BooleanValue SPECTRE_AMBUSH;

    // Quest system control
    public static ForgeConfigSpec.BooleanValue QUEST_EMBER_RELAY;
    public static ForgeConfigSpec.BooleanValue QUEST_SPECTRE_TOWER;
    public static ForgeConfigSpec.BooleanValue QUEST_EMBER_STANDARD;
    public static ForgeConfigSpec.BooleanValue QUEST_SPECTRE_STANDARD;

    public static ForgeConfigSpec.BooleanValue ALIAS_ENABLED;
    public static ForgeConfigSpec.BooleanValue STRUCTURES_ENABLED;

    // Off by default - server-wide Royalty system
    public static ForgeConfigSpec.BooleanValue ROYALTY_ENABLED;

    // Off by default - server rule limiting each power to a single holder
    public static ForgeConfigSpec.BooleanValue UNIQUE_POWERS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        SYNTHETICS_ENABLED = builder
                .define("synthetics.enabled", true);

        // The range 0.0 to 20.0 keeps the ×1000 value that ConfigBridgeEvents writes within 0 to
        // 20000.
        SYN_DRAIN_FLAT_PER_SYN = builder
                .defineInRange("synthetics.drainFlatPerSyn", 0.4, 0.0, 20.0);

        // Limited to 0.0 to 1.0, which is mirrored as 0 to 1000.
        SYN_REGEN_PENALTY_PER_SYN = builder
                .defineInRange("synthetics.regenPenaltyPerSyn", 0.1, 0.0, 1.0);

        // Defaults to 0, with the range 0 to 32; it is written to the scoreboard unscaled.
        SYN_MAX_COUNT = builder
                .defineInRange("synthetics.maxCount", 0, 0, 32);

        ENHANCEMENT_ENABLED = builder
                .define("enhancement.enabled", true);

        // The lower bound of 1.0 means this multiplier can never be set below one.
        ENH_STAT_MULTIPLIER = builder
                .defineInRange("enhancement.statMultiplier", 1.5, 1.0, 3.0);

        // The range 0.0 to 100.0 becomes 0 to 1000 after the ×10 scaling in ConfigBridgeEvents.
        ENH_WRONG_BLOOD_DAMAGE = builder
                .defineInRange("enhancement.wrongBloodDamage", 12.0, 0.0, 100.0);

        // An integer from 1 to 100 with default 15, mirrored as is under "am_growth".
        AURA_AM_GROWTH_PER_STEP = builder
                .defineInRange("aura.amGrowthPerStep", 15, 1, 100);

        // An integer from 1 to 40 with default 3; the lower bound of 1 rules out zero.
        AURA_BEAM_DRAIN_CADENCE = builder
                .defineInRange("aura.beamDrainCadence", 3, 1, 40);

        // Faction agent spawning
        builder.comment("Faction agents: EMBER and Spectre spawning and ambush behavior. Useful for custom servers.")
            .push("factions");

        EMBER_SPAWN = builder
            .comment("Allow EMBER agents to spawn at all")
            .define("emberSpawn", true);

        EMBER_AMBUSH = builder
            .comment("Allow EMBER agents to ambush/jump the player")
            .define("emberAmbush", true);

        SPECTRE_SPAWN = builder
            .comment("Allow Spectre agents to spawn at all")
            .define("spectreSpawn", true);

        SPECTRE_AMBUSH = builder
            .comment("Allow Spectre agents to ambush/jump the player")
            .define("spectreAmbush", true);

        // Closing the section here makes "quests" a sibling of "factions" instead of a child.
        builder.pop();

        // Quest system control
        builder.comment("Enable or disable individual quest lines.")
            .push("quests");

        QUEST_EMBER_RELAY = builder
            .comment("EMBER relay-defense special quest")
            .define("emberRelayDefense", true);

        QUEST_SPECTRE_TOWER = builder
            .comment("Spectre tower-raid special quest")
            .define("spectreTowerRaid", true);

        QUEST_EMBER_STANDARD = builder
            .comment("EMBER standard rotating quests")
            .define("emberStandard", true);

        QUEST_SPECTRE_STANDARD = builder
            .comment("Spectre standard rotating quests")
            .define("spectreStandard", true);

        builder.pop();

        // This section holds two world-affecting toggles alongside the alias option, despite its
        // "Cosmetic" comment.
        builder.comment("Cosmetic features.").push("features");

        ALIAS_ENABLED = builder
            .comment("Allow players to set an alias/nickname shown in chat and tab list")
            .define("aliasEnabled", true);

        STRUCTURES_ENABLED = builder
            .comment("Allow UnOrigin structures (bandit camps, NXGen tents, EMBER towers, NXGen relays) to generate. Disable for servers that only want the powers.")
            .define("structuresEnabled", true);

        // Defaults to false, so the mirrored "royalty_enabled" score is 0 unless the config turns
        // it on.
        ROYALTY_ENABLED = builder
            .comment("Royalty System: the highest power level player becomes King (slight stat boost). Killing the King steals the crown; the dethroned King becomes Jack. Off by default.")
            .define("royaltyEnabled", false);

        builder.pop();

        builder.comment("Server gameplay rules.").push("gameplay");

        // Defaults to false. It is defined under the "gameplay" section, which pop then closes
        // before build.
        UNIQUE_POWERS = builder
            .comment("Each power can be held by only one player at a time across the server (unique powers). Set in config so it applies before anyone joins - better for SMPs than a gamerule. Off by default.")
            .define("uniquePowers", false);

        builder.pop();

        // build runs only after every define and the last pop, so SPEC covers all the handles
        // above.
        SPEC = builder.build();
    }
}
