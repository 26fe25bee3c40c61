// Stand-in for Minecraft's EntityType: only the members un_origin calls.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {}
