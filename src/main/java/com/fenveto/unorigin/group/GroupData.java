/*
 * Stores player groups as world saved data under "un_origin_groups", in a map keyed by the
 * lower-cased group name so lookups ignore case. add and remove call m_77762_ so the change is
 * saved. Edits made through all() or directly on a Group's fields need markDirty afterwards. load
 * and m_7176_ turn the same fields to and from NBT.
 */
package com.fenveto.unorigin.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class GroupData extends SavedData {

    public static class Group {
        public String name;
        public UUID owner;
        public String ownerName;
        public final List<UUID> members = new ArrayList<>();

        /**
         * The owner always starts as a member. load clears this so that the saved member list
         * decides membership.
         */
        public Group(String name, UUID owner, String ownerName) {
            this.name = name;
            this.owner = owner;
            this.ownerName = ownerName;
            members.add(owner);
        }
    }

    private final Map<String, Group> groups = new HashMap<>();

    public static GroupData get(MinecraftServer server) {
        // Returns the stored instance, loading it through load, or creating an empty one with the
        // constructor if none is saved yet.
        return server.m_129783_().m_8895_().m_164861_(
                GroupData::load, GroupData::new, "un_origin_groups");
    }

    public Map<String, Group> all() { return groups; }

    public Group byName(String name) { return groups.get(name.toLowerCase()); }

    /**
     * This is a linear scan. If a player appears in more than one group, the first match in
     * HashMap iteration order wins, and that order is not defined.
     */
    public Group byMember(UUID player) {
        for (Group g : groups.values()) if (g.members.contains(player)) return g;
        return null;
    }

    public boolean nameExists(String name) { return groups.containsKey(name.toLowerCase()); }

    public void addGroup(Group g) {
        // A group whose name matches an existing one regardless of case replaces it.
        groups.put(g.name.toLowerCase(), g);
        m_77762_();
    }

    public void removeGroup(String name) {
        groups.remove(name.toLowerCase());
        m_77762_();
    }

    public void markDirty() { m_77762_(); }

    public static GroupData load(CompoundTag tag) {
        GroupData data = new GroupData();
        // Type 10 is the NBT compound type, so an absent or differently typed "Groups" entry loads
        // as an empty list. Members are read with type 11, the int-array form NbtUtils uses for
        // UUIDs.
        ListTag list = tag.m_128437_("Groups", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag gt = list.m_128728_(i);
            UUID owner = gt.m_128342_("Owner");
            Group g = new Group(gt.m_128461_("Name"), owner, gt.m_128461_("OwnerName"));
            // Drops the owner added by the constructor, so a saved list that lacks the owner stays
            // that way.
            g.members.clear();
            ListTag mem = gt.m_128437_("Members", 11);
            for (int j = 0; j < mem.size(); j++) g.members.add(NbtUtils.m_129233_(mem.get(j)));
            data.groups.put(g.name.toLowerCase(), g);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Groups are written in HashMap order, and each member list keeps its order.
        ListTag list = new ListTag();
        for (Group g : groups.values()) {
            CompoundTag gt = new CompoundTag();
            gt.m_128359_("Name", g.name);
            gt.m_128362_("Owner", g.owner);
            gt.m_128359_("OwnerName", g.ownerName);
            ListTag mem = new ListTag();
            for (UUID m : g.members) mem.add(NbtUtils.m_129226_(m));
            gt.m_128365_("Members", mem);
            list.add(gt);
        }
        tag.m_128365_("Groups", list);
        return tag;
    }
}
