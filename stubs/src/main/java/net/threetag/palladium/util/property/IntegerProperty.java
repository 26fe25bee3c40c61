// Stand-in for Palladium's IntegerProperty: only the members un_origin calls.
package net.threetag.palladium.util.property;

public class IntegerProperty extends PalladiumProperty<Integer> {}
