// Stand-in for Forge's ForgeSpawnEggItem: only the members un_origin calls.
package net.minecraftforge.common;

public class ForgeSpawnEggItem extends net.minecraft.world.item.Item {}
