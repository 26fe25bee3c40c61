/*
 * Holds each school's roster, its King, Queen and Jack seats and its campus site as saved world
 * data, one School record per id. get asks the server for the instance stored under the name
 * un_origin_schools, passing load for an existing save and the constructor for a fresh one.
 * Records are created lazily by school() and changed in place by callers. They are written back by
 * the tag-writing override, which, like load and byMember, walks SCHOOL_IDS only.
 */
package com.fenveto.unorigin.school;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every school's persistent state: members, the three ranks
 * (King, Queen, Jack) and the campus location.
 */
public class SchoolData extends SavedData {

    /**
     * The two arrays are parallel: index i of SCHOOL_IDS pairs with index i of SCHOOL_NAMES, so
     * both must be edited together and kept the same length.
     */
    public static final String[] SCHOOL_IDS = {"wellston", "agwin"};
    public static final String[] SCHOOL_NAMES = {"Wellston", "Agwin"};

    /**
     * Maps an id to its display name by position, e.g. "agwin" gives "Agwin"; an id not in the
     * list is returned unchanged rather than null.
     */
    public static String displayOf(String id) {
        for (int i = 0; i < SCHOOL_IDS.length; i++) if (SCHOOL_IDS[i].equals(id)) return SCHOOL_NAMES[i];
        return id;
    }

    /**
     * Exact, case-sensitive match against SCHOOL_IDS, so "Agwin" is not a school id.
     */
    public static boolean isSchool(String id) {
        for (String s : SCHOOL_IDS) if (s.equals(id)) return true;
        return false;
    }

    /** One school's full state. */
    public static class School {
        public final String id;
        /**
         * Join order is kept in members; names maps each member to the name recorded when they
         * joined or were loaded.
         */
        public final List<UUID> members = new ArrayList<>();
        public final Map<UUID, String> names = new LinkedHashMap<>();

        // The three ranks. null = vacant.
        public UUID kingId = null;   public String kingName = "";   public long kingLogoutTime = -1L;
        public UUID queenId = null;  public String queenName = "";
        public UUID jackId = null;   public String jackName = "";

        /** Campus state and location. */
        public boolean campusBuilt = false;
        public boolean campusAnnounced = false;
        /**
         * ReservedAreas compares this string with the level's dimension key, so it must hold that
         * full key form.
         */
        public String campusDim = "minecraft:overworld";
        /**
         * campusX and campusZ are the centre from which ReservedAreas measures its guard radius.
         */
        public int campusX = 0, campusY = 64, campusZ = 0;
        /** The candidate the site search has reached, kept over a restart. */
        public int campusCand = 0;

        public School(String id) { this.id = id; }

        public String display() { return displayOf(id); }

        public boolean isMember(UUID p) { return members.contains(p); }

        /** null | "King" | "Queen" | "Jack" — the rank this person currently holds. */
        public String seatOf(UUID p) {
            // A null player holds no seat. Checks run King, Queen, Jack, so a player holding
            // several seats is reported by the first match only.
            if (p == null) return null;
            if (p.equals(kingId)) return "King";
            if (p.equals(queenId)) return "Queen";
            if (p.equals(jackId)) return "Jack";
            return null;
        }

        /** Remove a player from every seat they hold. */
        public void clearSeats(UUID p) {
            // Each seat is tested on its own, so a player holding more than one loses all of them;
            // only the King seat also resets its logout time to -1.
            if (p == null) return;
            if (p.equals(kingId)) { kingId = null; kingName = ""; kingLogoutTime = -1L; }
            if (p.equals(queenId)) { queenId = null; queenName = ""; }
            if (p.equals(jackId)) { jackId = null; jackName = ""; }
        }
    }

    private final Map<String, School> schools = new HashMap<>();

    public static SchoolData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(SchoolData::load, SchoolData::new, "un_origin_schools");
    }

    /**
     * Creates and stores an empty School the first time an id is asked for, so this never returns
     * null; an id outside SCHOOL_IDS is kept in memory but never written, since the save loop
     * walks SCHOOL_IDS.
     */
    public School school(String id) {
        School s = schools.get(id);
        if (s == null) { s = new School(id); schools.put(id, s); }
        return s;
    }

    /** Which school player p belongs to (null if none). */
    public School byMember(UUID p) {
        // Only ids in SCHOOL_IDS that already have a record are searched, in list order.
        for (String id : SCHOOL_IDS) {
            School s = schools.get(id);
            if (s != null && s.isMember(p)) return s;
        }
        return null;
    }

    /**
     * Returns false when p already belongs to any school, which keeps each player in at most one
     * roster; otherwise appends p with its name and returns true.
     */
    public boolean addMember(String id, UUID p, String name) {
        if (byMember(p) != null) return false;
        School s = school(id);
        s.members.add(p);
        s.names.put(p, name);
        m_77762_();
        return true;
    }

    public static SchoolData load(CompoundTag tag) {
        SchoolData d = new SchoolData();
        for (String id : SCHOOL_IDS) {
            // A school missing from the tag gets no record here; school() creates a default one on
            // first use.
            if (!tag.m_128441_(id)) continue;
            CompoundTag st = tag.m_128469_(id);
            School s = d.school(id);
            // Only compound entries (NBT type 10) are read; an entry without an Id is skipped, and
            // its name with it.
            ListTag list = st.m_128437_("Members", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag m = list.m_128728_(i);
                if (m.m_128403_("Id")) {
                    UUID u = m.m_128342_("Id");
                    s.members.add(u);
                    s.names.put(u, m.m_128461_("Name"));
                }
            }
            // Seat ids are set only when present, matching the writer, which omits vacant seats,
            // so a vacancy reloads as null.
            if (st.m_128403_("King")) s.kingId = st.m_128342_("King");
            s.kingName = st.m_128461_("KingName");
            s.kingLogoutTime = st.m_128454_("KingLogoutTime");
            if (st.m_128403_("Queen")) s.queenId = st.m_128342_("Queen");
            s.queenName = st.m_128461_("QueenName");
            if (st.m_128403_("Jack")) s.jackId = st.m_128342_("Jack");
            s.jackName = st.m_128461_("JackName");
            s.campusBuilt = st.m_128471_("CampusBuilt");
            s.campusAnnounced = st.m_128471_("CampusAnnounced");
            // Without a CampusDim key the overworld default from School stays in place.
            if (st.m_128441_("CampusDim")) s.campusDim = st.m_128461_("CampusDim");
            s.campusX = st.m_128451_("CampusX");
            s.campusY = st.m_128451_("CampusY");
            s.campusZ = st.m_128451_("CampusZ");
            s.campusCand = st.m_128451_("CampusCand");
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        for (String id : SCHOOL_IDS) {
            School s = schools.get(id);
            // Schools never touched through school() have no record and are left out of the tag
            // entirely.
            if (s == null) continue;
            CompoundTag st = new CompoundTag();
            ListTag list = new ListTag();
            for (UUID u : s.members) {
                CompoundTag m = new CompoundTag();
                m.m_128362_("Id", u);
                // A member with no stored name is written with an empty string.
                m.m_128359_("Name", s.names.getOrDefault(u, ""));
                list.add(m);
            }
            st.m_128365_("Members", list);
            if (s.kingId != null) st.m_128362_("King", s.kingId);
            st.m_128359_("KingName", s.kingName);
            st.m_128356_("KingLogoutTime", s.kingLogoutTime);
            if (s.queenId != null) st.m_128362_("Queen", s.queenId);
            st.m_128359_("QueenName", s.queenName);
            if (s.jackId != null) st.m_128362_("Jack", s.jackId);
            st.m_128359_("JackName", s.jackName);
            st.m_128379_("CampusBuilt", s.campusBuilt);
            st.m_128379_("CampusAnnounced", s.campusAnnounced);
            st.m_128359_("CampusDim", s.campusDim);
            st.m_128405_("CampusX", s.campusX);
            st.m_128405_("CampusY", s.campusY);
            st.m_128405_("CampusZ", s.campusZ);
            st.m_128405_("CampusCand", s.campusCand);
            tag.m_128365_(id, st);
        }
        return tag;
    }
}
