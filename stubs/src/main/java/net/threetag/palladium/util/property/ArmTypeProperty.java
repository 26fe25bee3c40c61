// Stand-in for Palladium's ArmTypeProperty: only the members un_origin calls.
package net.threetag.palladium.util.property;

public class ArmTypeProperty extends PalladiumProperty<Object> {}
