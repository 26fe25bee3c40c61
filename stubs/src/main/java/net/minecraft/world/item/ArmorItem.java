// Stand-in for Minecraft's ArmorItem: only the members un_origin calls.
package net.minecraft.world.item;

public class ArmorItem extends Item {}
