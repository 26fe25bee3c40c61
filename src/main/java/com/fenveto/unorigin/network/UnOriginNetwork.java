/*
 * Registers the mod's packet types on one Forge SimpleChannel and pushes a player's
 * scoreboard-held stats to that player's client. setHudMode stores the chosen mode as a score and
 * then calls sendToPlayer, so the client sees the change at once. sendToPlayer collects every
 * value through readScore, which maps a missing objective or a missing score to 0, and packs the
 * results into a single StatSyncPacket.
 */
package com.fenveto.unorigin.network;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class UnOriginNetwork {

    /**
     * Both acceptance predicates below require the peer to report exactly this string, so a client
     * and server with different values refuse the channel.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("un_origin", "main"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version));

    public static void register() {
        // Ids are handed out in call order, starting at 0, so each packet's id is its position in
        // this list; client and server must run the same list in the same order, or ids decode as
        // the wrong type.
        int id = 0;
        CHANNEL.registerMessage(id++, StatSyncPacket.class, StatSyncPacket::encode, StatSyncPacket::decode, StatSyncPacket::handle);
        CHANNEL.registerMessage(id++, SetHudModePacket.class, SetHudModePacket::encode, SetHudModePacket::decode, SetHudModePacket::handle);
        CHANNEL.registerMessage(id++, FlashPacket.class, FlashPacket::encode, FlashPacket::decode, FlashPacket::handle);
        CHANNEL.registerMessage(id++, NxgenMusicPacket.class, NxgenMusicPacket::encode, NxgenMusicPacket::decode, NxgenMusicPacket::handle);
        CHANNEL.registerMessage(id++, ScopePacket.class, ScopePacket::encode, ScopePacket::decode, ScopePacket::handle);
        CHANNEL.registerMessage(id++, ScanRequestPacket.class, ScanRequestPacket::encode, ScanRequestPacket::decode, ScanRequestPacket::handle);
        CHANNEL.registerMessage(id++, DialoguePacket.class, DialoguePacket::encode, DialoguePacket::decode, DialoguePacket::handle);
        CHANNEL.registerMessage(id++, DialogueChoicePacket.class, DialogueChoicePacket::encode, DialogueChoicePacket::decode, DialogueChoicePacket::handle);
        CHANNEL.registerMessage(id++, SettingsSyncPacket.class, SettingsSyncPacket::encode, SettingsSyncPacket::decode, SettingsSyncPacket::handle);
        CHANNEL.registerMessage(id++, BarrierPunchPacket.class, BarrierPunchPacket::encode, BarrierPunchPacket::decode, BarrierPunchPacket::handle);
        CHANNEL.registerMessage(id++, TrainingSyncPacket.class, TrainingSyncPacket::encode, TrainingSyncPacket::decode, TrainingSyncPacket::handle);
        CHANNEL.registerMessage(id++, TrainingActionPacket.class, TrainingActionPacket::encode, TrainingActionPacket::decode, TrainingActionPacket::handle);
        CHANNEL.registerMessage(id++, SettingsUpdatePacket.class, SettingsUpdatePacket::encode, SettingsUpdatePacket::decode, SettingsUpdatePacket::handle);
        CHANNEL.registerMessage(id++, EyeStatePacket.class, EyeStatePacket::encode, EyeStatePacket::decode, EyeStatePacket::handle);
        CHANNEL.registerMessage(id++, PredatorSyncPacket.class, PredatorSyncPacket::encode, PredatorSyncPacket::decode, PredatorSyncPacket::handle);
        CHANNEL.registerMessage(id++, EventMusicPacket.class, EventMusicPacket::encode, EventMusicPacket::decode, EventMusicPacket::handle);
    }

    /** Client → server. */
    public static void requestSetHudMode(int mode) {
        CHANNEL.sendToServer(new SetHudModePacket(mode));
    }

    /** Server-side setter. 0 stays 0, any other value becomes 1. Persisted in a scoreboard objective. */
    public static void setHudMode(ServerPlayer player, int mode) {
        if (player == null) return;
        int m = (mode == 0) ? 0 : 1;
        Scoreboard scoreboard = player.f_8924_.m_129896_();
        Objective obj = scoreboard.m_83477_("un_origin.hud_mode");
        // The objective is created on first use, so the first setHudMode call on a fresh world
        // does not need it defined beforehand.
        if (obj == null) {
            obj = scoreboard.m_83436_("un_origin.hud_mode", ObjectiveCriteria.f_83588_,
                    Component.m_237113_("un_origin.hud_mode"), ObjectiveCriteria.RenderType.INTEGER);
        }
        // The score is keyed by the player's name string, the same key readScore uses, so
        // sendToPlayer reads back the value just written.
        scoreboard.m_83471_(player.m_7755_().getString(), obj).m_83402_(m);
        sendToPlayer(player);
    }

    /**
     * Returns 0 both when the objective does not exist and when this player has no score in it, so
     * callers cannot tell an unset value from a stored 0.
     */
    private static int readScore(Scoreboard scoreboard, ServerPlayer player, String objName) {
        Objective obj = scoreboard.m_83477_(objName);
        if (obj == null) return 0;
        // Checks that the player has an entry before reading it, so a missing score yields 0
        // through the early return.
        if (!scoreboard.m_83461_(player.m_7755_().getString(), obj)) return 0;
        return scoreboard.m_83471_(player.m_7755_().getString(), obj).m_83400_();
    }

    /** Copy-slot objective names; each slot holds one score per stat. */
    private static final String[] COPY_SLOTS = {
            "stone_skin", "energy_discharge", "regeneration", "healing",
            "strong_punch", "strong_kick", "phase_shift", "dizzy_punch", "barrier", "explosion",
            "hydrofreeze", "illumination", "needles", "ability_gauging", "rock_arm",
            "heat_palm", "contact_shred", "speed", "nightmare", "conjure_disks",
            "shadow_flame", "lightning", "flame_claw", "demon_claw", "hypnosis", "whirlwind",
            "time_manipulation", "catalyst_ray",
            "predator", "armor_suit", "hand_blade", "spikes", "crescent_slash",
            "quick_strike", "arcane_shot", "missiles", "conjure_vines",
            "energy_conduit", "phantom_push", "phantom_fist", "tremor",
            "spectral_claw", "umbral_shift", "azure_storm", "arachnid"
    };
    /**
     * The array order fixes the stat index s used for base, copies and mult: power is 0 and
     * defense is 4.
     */
    private static final String[] STAT_NAMES = {"power", "speed", "trick", "recovery", "defense"};

    /** Reads the player's stat objectives and sends them to their client. Does nothing for a null player. */
    public static void sendToPlayer(ServerPlayer player) {
        if (player == null) return;
        Scoreboard scoreboard = player.f_8924_.m_129896_();
        int power = readScore(scoreboard, player, "un_origin.pot_power");
        int speed = readScore(scoreboard, player, "un_origin.pot_speed");
        int trick = readScore(scoreboard, player, "un_origin.pot_trick");
        int recovery = readScore(scoreboard, player, "un_origin.pot_recovery");
        int defense = readScore(scoreboard, player, "un_origin.pot_defense");
        int level = readScore(scoreboard, player, "power_level");

        // Base and copy-slot stats are only read once stats have been copied; otherwise they stay zero.
        int copied = readScore(scoreboard, player, "un_origin.stats_copied");
        int[] base = new int[5];
        // Copies are stored slot-major at index slot * 5 + s. For example, "regeneration" is slot
        // 2 and recovery is s = 3, giving index 13. With 45 slot names the array holds 225
        // entries.
        int[] copies = new int[COPY_SLOTS.length * 5];
        if (copied >= 1) {
            for (int s = 0; s < 5; s++) {
                base[s] = readScore(scoreboard, player, "un_origin.ambase_" + STAT_NAMES[s]);
            }
            // This reads 225 copy-slot objectives on each call once stats are copied, so adding a
            // name to COPY_SLOTS grows both the array and the number of reads.
            for (int slot = 0; slot < COPY_SLOTS.length; slot++) {
                for (int s = 0; s < 5; s++) {
                    copies[slot * 5 + s] = readScore(scoreboard, player,
                            "un_origin.cp_" + COPY_SLOTS[slot] + "_" + STAT_NAMES[s]);
                }
            }
        }

        int hudMode     = readScore(scoreboard, player, "un_origin.hud_mode");
        int auraVal     = readScore(scoreboard, player, "un_origin.aura");
        int auraMaxVal  = readScore(scoreboard, player, "un_origin.aura_max");

        // The mult entries follow the same power to defense order as STAT_NAMES, so the client can
        // pair mult[s] with base[s].
        int[] mult = new int[5];
        mult[0] = readScore(scoreboard, player, "un_origin.mult_power");
        mult[1] = readScore(scoreboard, player, "un_origin.mult_speed");
        mult[2] = readScore(scoreboard, player, "un_origin.mult_trick");
        mult[3] = readScore(scoreboard, player, "un_origin.mult_recovery");
        mult[4] = readScore(scoreboard, player, "un_origin.mult_defense");

        int momentum = readScore(scoreboard, player, "un_origin.tm_momentum");

        StatSyncPacket msg = new StatSyncPacket(power, speed, trick, recovery, defense, level, base, copies, hudMode,
                auraVal, auraMaxVal, mult, momentum);
        // The packet goes only to this one player's connection, not to other players.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }
}
