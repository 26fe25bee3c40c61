// Stand-in for Palladium's FloatProperty: only the members un_origin calls.
package net.threetag.palladium.util.property;

public class FloatProperty extends PalladiumProperty<Float> {}
