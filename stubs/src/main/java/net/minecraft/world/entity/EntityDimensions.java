// Stand-in for Minecraft's EntityDimensions: only the members un_origin calls.
package net.minecraft.world.entity;

public class EntityDimensions {}
