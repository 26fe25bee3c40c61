/*
 * Static helpers that answer group, faction and school questions. Group and school membership
 * comes from the GroupData and SchoolData saved data. Faction comes from the ember/spectre
 * scoreboard flags, which are read and written through score and setScore.
 */
package com.fenveto.unorigin.group;

import com.fenveto.unorigin.school.SchoolData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * Group, faction and school lookups. Faction membership (Ember/Spectre) is read from the
 * un_origin.ember_member / un_origin.spectre_member scoreboard flags.
 */
public class GroupManager {

    // 1 Ember, 2 Spectre, 0 Neutral/none
    public static int factionOf(MinecraftServer server, UUID owner) {
        ServerPlayer p = server.m_6846_().m_11259_(owner);
        // Offline owners count as neutral, since scores are looked up through a ServerPlayer.
        if (p == null) return 0;
        // Ember is checked first, so a player with both flags set to 1 counts as Ember.
        if (score(p, "un_origin.ember_member") == 1) return 1;
        if (score(p, "un_origin.spectre_member") == 1) return 2;
        return 0;
    }

    // group color taken from the owner's faction
    public static ChatFormatting colorFor(MinecraftServer server, GroupData.Group g) {
        int fac = factionOf(server, g.owner);
        if (fac == 1) return ChatFormatting.GOLD;
        if (fac == 2) return ChatFormatting.AQUA;
        return ChatFormatting.GRAY;
    }

    public static String colorCode(MinecraftServer server, GroupData.Group g) {
        int fac = factionOf(server, g.owner);
        // These are the legacy section-sign colour codes for gold, aqua and gray, matching
        // colorFor.
        if (fac == 1) return "§6";
        if (fac == 2) return "§b";
        return "§7";
    }

    /** The id of the school a group's OWNER belongs to, or null. */
    public static String schoolOf(MinecraftServer server, GroupData.Group g) {
        if (g == null) return null;
        SchoolData.School s =
                SchoolData.get(server).byMember(g.owner);
        return s == null ? null : s.id;
    }

    /** Both players belong to the same school. */
    public static boolean sameSchool(MinecraftServer server, UUID a, UUID b) {
        SchoolData data = SchoolData.get(server);
        SchoolData.School sa = data.byMember(a), sb = data.byMember(b);
        // If either player has no school, the result is false.
        return sa != null && sb != null && sa.id.equals(sb.id);
    }

    /** Online members of a group, owner first, capped at max for the members after the owner. */
    public static List<ServerPlayer> turfRoster(MinecraftServer server, GroupData.Group g, int max) {
        // The owner counts toward max. With max 3 and the owner online, the list holds the owner
        // plus at most two members. Because the owner is also in members, the contains check stops
        // them being added twice.
        List<ServerPlayer> out = new ArrayList<>();
        if (g == null) return out;
        ServerPlayer owner = server.m_6846_().m_11259_(g.owner);
        if (owner != null) out.add(owner);
        for (UUID u : g.members) {
            if (out.size() >= max) break;
            ServerPlayer p = server.m_6846_().m_11259_(u);
            if (p != null && !out.contains(p)) out.add(p);
        }
        return out;
    }

    /** Same group (or the same player). */
    public static boolean sameGroup(MinecraftServer server, UUID a, UUID b) {
        if (a == null || b == null) return false;
        // A player always counts as grouped with themselves, even with no group at all.
        if (a.equals(b)) return true;
        GroupData data = GroupData.get(server);
        // Only a's group is consulted, namely the first one byMember finds.
        GroupData.Group ga = data.byMember(a);
        if (ga == null) return false;
        return ga.members.contains(b);
    }

    /** Same faction (Ember+Ember or Spectre+Spectre) - from the scoreboard flags. */
    public static boolean sameFaction(MinecraftServer server, ServerPlayer a, ServerPlayer b) {
        int fa = score(a, "un_origin.ember_member") == 1 ? 1
                : (score(a, "un_origin.spectre_member") == 1 ? 2 : 0);
        int fb = score(b, "un_origin.ember_member") == 1 ? 1
                : (score(b, "un_origin.spectre_member") == 1 ? 2 : 0);
        // Two neutral players are not considered the same faction.
        return fa != 0 && fa == fb;
    }

    public static void applyFaction(ServerPlayer member, int faction) {
        // Both flags are always written, so the faction stays exclusive. Any value other than 1 or
        // 2 clears both.
        setScore(member, "un_origin.ember_member", faction == 1 ? 1 : 0);
        setScore(member, "un_origin.spectre_member", faction == 2 ? 1 : 0);
    }

    public static int score(ServerPlayer p, String obj) {
        Scoreboard sb = p.m_36329_();
        Objective o = sb.m_83477_(obj);
        // A missing objective reads as 0 and is not created.
        if (o == null) return 0;
        return sb.m_83471_(p.m_7755_().getString(), o).m_83400_();
    }

    public static void setScore(ServerPlayer p, String obj, int val) {
        Scoreboard sb = p.m_36329_();
        Objective o = sb.m_83477_(obj);
        if (o == null)
            o = sb.m_83436_(obj, ObjectiveCriteria.f_83588_, Component.m_237113_(obj), ObjectiveCriteria.RenderType.INTEGER);
        sb.m_83471_(p.m_7755_().getString(), o).m_83402_(val);
    }
}
