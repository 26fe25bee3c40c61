// Stand-in for Minecraft's Scoreboard: only the members un_origin calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

// Objectives by name, and each score holder's scores by objective.
public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Score>> scores = new LinkedHashMap<>();

    public Objective m_83477_(String name) { return objectives.get(name); }

    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName,
                              ObjectiveCriteria.RenderType renderType) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective o = new Objective(this, name, criteria, displayName, renderType);
        objectives.put(name, o);
        return o;
    }

    /** Drops the objective and every score on it. */
    public void m_83502_(Objective objective) {
        // Minecraft also clears any display slot showing the objective, but this stub keeps no
        // display slots.
        objectives.remove(objective.toString());
        for (Map<Objective, Score> m : scores.values()) m.remove(objective);
    }

    public boolean m_83461_(String holder, Objective objective) {
        Map<Objective, Score> m = scores.get(holder);
        return m != null && m.containsKey(objective);
    }

    public Score m_83471_(String holder, Objective objective) {
        return scores.computeIfAbsent(holder, k -> new HashMap<>()).computeIfAbsent(objective, o -> new Score(this, o, holder));
    }
}
