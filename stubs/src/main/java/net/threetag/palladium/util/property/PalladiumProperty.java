// Stand-in for Palladium's PalladiumProperty: only the members un_origin calls.
package net.threetag.palladium.util.property;

public abstract class PalladiumProperty<T> {}
