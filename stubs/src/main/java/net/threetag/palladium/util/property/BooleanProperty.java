// Stand-in for Palladium's BooleanProperty: only the members un_origin calls.
package net.threetag.palladium.util.property;

public class BooleanProperty extends PalladiumProperty<Boolean> {}
