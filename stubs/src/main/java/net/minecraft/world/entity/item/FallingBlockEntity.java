// Stand-in for Minecraft's FallingBlockEntity: only the members un_origin calls.
package net.minecraft.world.entity.item;

public class FallingBlockEntity extends net.minecraft.world.entity.Entity {}
