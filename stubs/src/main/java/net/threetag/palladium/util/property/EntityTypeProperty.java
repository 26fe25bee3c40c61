// Stand-in for Palladium's EntityTypeProperty: only the members un_origin calls.
package net.threetag.palladium.util.property;

public class EntityTypeProperty extends PalladiumProperty<net.minecraft.world.entity.EntityType<?>> {}
