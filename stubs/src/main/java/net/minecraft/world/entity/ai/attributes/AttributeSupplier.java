// Stand-in for Minecraft's AttributeSupplier: only the members un_origin calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> baseValues;

    AttributeSupplier(Map<Attribute, Double> baseValues) { this.baseValues = baseValues; }

    public boolean m_22258_(Attribute attribute) { return baseValues.containsKey(attribute); }

    /**
     * An attribute never added gives its default here, whereas Minecraft throws
     * IllegalArgumentException.
     */
    public double m_22245_(Attribute attribute) { return baseValues.getOrDefault(attribute, attribute.m_22082_()); }

    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.m_22082_()); }

        public Builder m_22268_(Attribute attribute, double value) {
            baseValues.put(attribute, value);
            return this;
        }

        public AttributeSupplier m_22265_() { return new AttributeSupplier(new LinkedHashMap<>(baseValues)); }
    }
}
