package com.fenveto.unorigin.events;

import com.fenveto.unorigin.config.ConfigBridgeEvents;
import com.fenveto.unorigin.group.GroupData;
import com.fenveto.unorigin.group.GroupManager;
import com.fenveto.unorigin.school.SchoolData;
import com.fenveto.unorigin.settings.PlayerSettings;
import com.fenveto.unorigin.settings.SettingsManager;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Name & Chat enhancements.
 *
 *  - Server-wide ALIAS RENDERING: when a player has an alias set (see
 *    {@link PlayerSettings}), that alias replaces their username over their
 *    head and in the tab list.
 *  - ROYALTY + GROUP TAGS: King/Queen/Jack tagged players get a
 *    [King]/[Queen]/[Jack] prefix (with their school name), stacking with the
 *    staff badge. Group tags prefix members the same way. ALL of these STACK
 *    in the order moral title, royalty, group, name.
 *  - CHAT OVERRIDE: tagged players' chat is rendered as
 *    "[royalty] [group] <name> message". If the player has toggled their group
 *    chat ON, every chat message is instead sent only to the members of their
 *    group, prefixed "[group Chat]".
 */
@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AliasNameEvents {

    /**
     * Server-side gate for alias rendering, read from the un_origin.config
     * scoreboard objective (default ON).
     */
    private static boolean aliasEnabled(ServerPlayer player) {
        // Any failure while reading the config counts as enabled, so a broken lookup never hides
        // aliases.
        return ConfigBridgeEvents.flag(player.f_8924_, "alias_enabled", true);
    }

    /** Returns the player's alias, or "" if none set / cleared / gated off. */
    private static String aliasOf(ServerPlayer player) {
        if (!aliasEnabled(player)) return "";    // gated off by config
        CompoundTag tag = SettingsManager.get(player);
        // Only a string-typed Alias entry is used. Anything else, or no settings at all, means no
        // alias.
        if (tag == null || !tag.m_128425_("Alias", 8)) return "";   // 8 = string tag
        return PlayerSettings.sanitizeAlias(tag.m_128461_("Alias"));
    }

    /**
     * The royalty tag adopts the player's school: the school comes from its
     * "un_origin.school.<id>" tag, so the prefix reads "[<School> King]" etc.
     * Schoolless royalty gets a plain "[King]" / "[Queen]" / "[Jack]".
     */
    private static String royaltyPrefix(ServerPlayer player) {
        String schoolPart = "";
        // SCHOOL_NAMES is indexed in parallel with SCHOOL_IDS. The first school tag in SCHOOL_IDS
        // order wins.
        for (int si = 0; si < SchoolData.SCHOOL_IDS.length; si++) {
            if (player.m_19880_().contains("un_origin.school." + SchoolData.SCHOOL_IDS[si])) {
                schoolPart = SchoolData.SCHOOL_NAMES[si] + " ";
                break;
            }
        }
        // king gold / queen light purple / jack gray
        if (player.m_19880_().contains("un_origin.king"))
            return "\u00A76[" + schoolPart + "King] \u00A7r";
        if (player.m_19880_().contains("un_origin.queen"))
            return "\u00A7d[" + schoolPart + "Queen] \u00A7r";
        if (player.m_19880_().contains("un_origin.jack"))
            return "\u00A77[" + schoolPart + "Jack] \u00A7r";
        return "";
    }

    /** "[Red Team] " prefix, "" if ungrouped. */
    private static String groupPrefix(ServerPlayer player) {
        // Group lookup errors give no prefix, so name rendering never fails because of group data.
        try {
            GroupData data = GroupData.get(player.f_8924_);
            GroupData.Group g = data.byMember(player.m_20148_());
            if (g == null) return "";
            String col = GroupManager.colorCode(player.f_8924_, g);
            return col + "[" + g.name + "] \u00A7r";
        } catch (Exception e) { return ""; }
    }

    /**
     * The name as the server decorates it (alias + royalty + group tags),
     * with the moral title prefix stacked on everything else.
     */
    private static Component decorated(ServerPlayer player) {
        String alias = aliasOf(player);
        String base = alias.isEmpty() ? player.m_36316_().getName() : alias;
        String royalty = royaltyPrefix(player);
        String prefix = groupPrefix(player);
        // moral title sits BEFORE the other tags (rank visible first)
        String moral = ReputationEvents.titleOf(player);
        // The staff badge wraps the whole assembled text, outside the moral title.
        return StaffTags.withBadge(player, Component.m_237113_(moral + royalty + prefix + base));
    }

    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // always render if ANY tag is present - alias, staff, royalty, OR group.
        if (StaffTags.has(player) || !royaltyPrefix(player).isEmpty()
                || !groupPrefix(player).isEmpty() || !aliasOf(player).isEmpty()) {
            event.setDisplayname(decorated(player));
        }
    }

    @SubscribeEvent
    public static void onTabListFormat(PlayerEvent.TabListNameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // render whenever ANY tag is present, not just when aliased.
        if (StaffTags.has(player) || !royaltyPrefix(player).isEmpty()
                || !groupPrefix(player).isEmpty() || !aliasOf(player).isEmpty()) {
            event.setDisplayName(decorated(player));
        }
    }

    // ---- Chat: tagged name, group chat if toggled on ----

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        GroupData data = GroupData.get(player.f_8924_);
        GroupData.Group g = data.byMember(player.m_20148_());
        String royalty = royaltyPrefix(player);   // [<School> King] etc., "" if none

        // The toggle is a boolean in persistent data and is ignored unless the player is in a
        // group.
        boolean groupChat = g != null && player.getPersistentData()
                .m_128471_("un_origin_group_chat");

        if (groupChat) {
            // Cancelling stops the public broadcast. The line goes only to group members who are
            // online, and offline members are skipped.
            event.setCanceled(true);
            String col = GroupManager.colorCode(player.f_8924_, g);
            String raw = event.getMessage().getString();
            Component line = StaffTags.withBadge(player, Component.m_237113_(
                    royalty + col + "[" + g.name + " Chat] \u00A7f" + player.m_7755_().getString()
                    + ": " + raw));
            for (UUID m : g.members) {
                ServerPlayer mp = player.f_8924_.m_6846_().m_11259_(m);
                if (mp != null) mp.m_213846_(line);
            }
            return;
        }

        // normal chat, prefix order: [royalty] [group] <player> message.
        String groupPart = "";
        if (g != null) {
            String col = GroupManager.colorCode(player.f_8924_, g);
            groupPart = col + "[" + g.name + "] \u00A7r";
        }
        // untagged players keep vanilla chat
        if (!StaffTags.has(player) && royalty.isEmpty() && groupPart.isEmpty()) {
            return;
        }
        event.setCanceled(true);
        String raw = event.getMessage().getString();
        Component line = StaffTags.withBadge(player, Component.m_237113_(
                royalty + groupPart + "<" + player.m_7755_().getString() + "> " + raw));
        // "false" sends the line to the chat window, not the action bar.
        player.f_8924_.m_6846_().m_240416_(line, false);
    }

    // ---- refresh hook so badge changes take effect live ----
    public static void refresh(ServerPlayer player) {
        // Each refresh fires its format event again, so the next decorated() call picks up the
        // current tags.
        player.refreshDisplayName();      // chat/name
        player.refreshTabListName();      // tab
    }
}
