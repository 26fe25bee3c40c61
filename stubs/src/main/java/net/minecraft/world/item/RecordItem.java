// Stand-in for Minecraft's RecordItem: only the members un_origin calls.
package net.minecraft.world.item;

public class RecordItem extends Item {}
