// Stand-in for Minecraft's EntitySelector: a player name, a UUID or @s/@p/@a/@e/@r with its [options], resolved against the source.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class EntitySelector {
    /** What the parser read: kind is 's', 'p', 'a', 'e', 'r', or 0 for a player name / UUID in {@code name}. */
    char kind;
    String name;
    int limit = Integer.MAX_VALUE;
    String sort = "arbitrary";
    double minDistance = -1, maxDistance = -1;
    final List<Predicate<Entity>> filters = new ArrayList<>();
    boolean playersOnly;
    String text;

    public String getToken() { return text; }

    /** At most one entity (a name, @s, @p, @r, or limit=1). */
    public boolean single() { return kind == 0 || kind == 's' || limit <= 1; }

    /** Only players (a name, @p, @a, @r, or type=minecraft:player). */
    public boolean playersOnly() { return playersOnly; }

    /** The entities the selector names, for this source. */
    public List<Entity> find(CommandSourceStack source) {
        List<Entity> found = new ArrayList<>();
        List<ServerPlayer> players = source.m_81377_().m_6846_().m_11314_();
        if (kind == 0) {
            for (Entity e : source.m_81372_().m_8583_()) {
                if (e.m_20149_().equals(name) || e instanceof ServerPlayer p && p.m_6302_().equals(name)) found.add(e);
            }
            for (ServerPlayer p : players) if (!found.contains(p) && p.m_6302_().equals(name)) found.add(p);
            return found;
        }
        if (kind == 's') {
            if (source.m_81373_() != null) found.add(source.m_81373_());
        } else if (playersOnly) {
            for (ServerPlayer p : players) if (kind == 'a' || p.m_6084_()) found.add(p);
        } else {
            for (Entity e : source.m_81372_().m_8583_()) if (e.m_6084_()) found.add(e);
        }
        Vec3 at = source.m_81371_();
        found.removeIf(e -> !filters.stream().allMatch(f -> f.test(e))
                || minDistance >= 0 && e.m_20238_(at) < minDistance * minDistance
                || maxDistance >= 0 && e.m_20238_(at) > maxDistance * maxDistance);
        switch (sort) {
            case "nearest" -> found.sort(Comparator.comparingDouble(e -> e.m_20238_(at)));
            case "furthest" -> found.sort(Comparator.comparingDouble(e -> -e.m_20238_(at)));
            case "random" -> Collections.shuffle(found);
            default -> { }
        }
        return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    /** type=a|b (or !a): the entity's type id is one of the ids. */
    static Predicate<Entity> typeIs(Set<ResourceLocation> ids) {
        return e -> ids.contains(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()));
    }
}
