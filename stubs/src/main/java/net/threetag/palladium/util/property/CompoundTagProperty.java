// Stand-in for Palladium's CompoundTagProperty: only the members un_origin calls.
package net.threetag.palladium.util.property;

public class CompoundTagProperty extends PalladiumProperty<net.minecraft.nbt.CompoundTag> {}
