// Stand-in for Minecraft's ObjectiveCriteria: only the members un_origin calls.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria("dummy");

    public enum RenderType { INTEGER }

    private final String name;

    public ObjectiveCriteria(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
