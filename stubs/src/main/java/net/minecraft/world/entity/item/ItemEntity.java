// Stand-in for Minecraft's ItemEntity: only the members un_origin calls.
package net.minecraft.world.entity.item;

public class ItemEntity extends net.minecraft.world.entity.Entity {}
