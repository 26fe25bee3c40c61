// Stand-in for Minecraft's AttributeModifier: only the members un_origin calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/**
 * Equality here is object identity, unlike Minecraft, which compares modifiers by UUID alone.
 */
public class AttributeModifier {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID m_22209_() { return id; }
    public String m_22214_() { return name; }
    public double m_22218_() { return amount; }
    public Operation m_22217_() { return operation; }
}
