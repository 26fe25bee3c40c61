/*
 * Stores named circular areas, each with a dimension, a centre and an owner string, plus a streak,
 * wins and losses triple per school, as saved world data fetched through get under the name
 * un_origin_turf. Turfs are keyed by lower-cased name in insertion order, which fixes both lookup
 * and the order in which containing() tests them. noteWin and noteLoss update the triple in place.
 * load and the tag-writing override convert both maps to and from the Turfs and Records lists.
 */
package com.fenveto.unorigin.school;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Turf — named circular regions (48-block radius) with an owner, plus
 * per-school streak/win/loss records.
 */
public class TurfData extends SavedData {

    /**
     * Shared by every turf; a point is inside when its horizontal distance from the centre is at
     * most this, compared squared to avoid a square root.
     */
    public static final double RADIUS = 48.0;

    public static class Turf {
        public final String name;
        public String dimension = "minecraft:overworld";
        public double x = 0, y = 64, z = 0;
        public String owner = "";

        public Turf(String name) { this.name = name; }

        /**
         * The height argument is not used: only x and z enter the test. Example with centre (0,
         * 0): point (30, 36) gives 900 + 1296 = 2196 ≤ 2304, inside; (30, 40) gives 2500, outside.
         */
        public boolean contains(String dim, double px, double py, double pz) {
            if (!dimension.equals(dim)) return false;
            double dx = px - x, dz = pz - z;
            return dx * dx + dz * dz <= RADIUS * RADIUS;
        }
    }

    private final Map<String, Turf> turfs = new LinkedHashMap<>();
    // win/loss records per school
    private final Map<String, int[]> records = new HashMap<>(); // school -> {streak,wins,losses}

    public static TurfData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(TurfData::load, TurfData::new, "un_origin_turf");
    }

    /**
     * Returns a new list, so adding or removing through it leaves the map alone, though the Turf
     * objects themselves are shared.
     */
    public List<Turf> all() { return new ArrayList<>(turfs.values()); }
    /**
     * Lower-cases the query to match the keys written by create.
     */
    public Turf byName(String name) { return turfs.get(name.toLowerCase()); }

    /**
     * A turf with the same lower-cased name is replaced, not rejected.
     */
    public Turf create(String name, String dim, double x, double y, double z, String owner) {
        Turf t = new Turf(name.toLowerCase());
        t.dimension = dim; t.x = x; t.y = y; t.z = z; t.owner = owner;
        turfs.put(t.name, t);
        m_77762_();
        return t;
    }

    /**
     * Returns the first match in insertion order when turfs overlap, or null when none contains
     * the point.
     */
    public Turf containing(String dim, double x, double y, double z) {
        for (Turf t : turfs.values()) if (t.contains(dim, x, y, z)) return t;
        return null;
    }

    /**
     * Creates a zeroed record on first lookup and returns the live array, so writes by a caller
     * change the stored record.
     */
    public int[] recordOf(String school) {
        return records.computeIfAbsent(school, k -> new int[]{0, 0, 0});
    }

    /**
     * A win adds to both streak and wins: {2, 5, 1} becomes {3, 6, 1}.
     */
    public void noteWin(String school) {
        int[] r = recordOf(school);
        r[0]++; r[1]++; m_77762_();
    }

    /**
     * A loss resets the streak and adds a loss: {3, 6, 1} becomes {0, 6, 2}.
     */
    public void noteLoss(String school) {
        int[] r = recordOf(school);
        r[0] = 0; r[2]++; m_77762_();
    }

    public static TurfData load(CompoundTag tag) {
        TurfData d = new TurfData();
        ListTag list = tag.m_128437_("Turfs", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            // Names are taken as saved; entries that came through create were stored lower-case.
            Turf t = new Turf(c.m_128461_("Name"));
            t.dimension = c.m_128461_("Dim");
            t.x = c.m_128459_("X"); t.y = c.m_128459_("Y"); t.z = c.m_128459_("Z");
            t.owner = c.m_128461_("Owner");
            d.turfs.put(t.name, t);
        }
        ListTag recs = tag.m_128437_("Records", 10);
        for (int i = 0; i < recs.size(); i++) {
            CompoundTag c = recs.m_128728_(i);
            // Array order must stay {streak, wins, losses} to match noteWin, noteLoss and the
            // writer.
            d.records.put(c.m_128461_("School"), new int[]{c.m_128451_("Streak"), c.m_128451_("Wins"), c.m_128451_("Losses")});
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Turf t : turfs.values()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("Name", t.name);
            c.m_128359_("Dim", t.dimension);
            c.m_128347_("X", t.x); c.m_128347_("Y", t.y); c.m_128347_("Z", t.z);
            c.m_128359_("Owner", t.owner);
            list.add(c);
        }
        tag.m_128365_("Turfs", list);
        ListTag recs = new ListTag();
        for (Map.Entry<String, int[]> e : records.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("School", e.getKey());
            c.m_128405_("Streak", e.getValue()[0]);
            c.m_128405_("Wins", e.getValue()[1]);
            c.m_128405_("Losses", e.getValue()[2]);
            recs.add(c);
        }
        tag.m_128365_("Records", recs);
        return tag;
    }
}
