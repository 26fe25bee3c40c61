// Stand-in for Minecraft's ArmorMaterial: only the members un_origin calls.
package net.minecraft.world.item;

public interface ArmorMaterial {}
