// Stand-in for Minecraft's BedPart: only the members un_origin calls.
package net.minecraft.world.level.block.state.properties;

public enum BedPart { HEAD, FOOT }
