// Stand-in for Minecraft's AttachFace: only the members un_origin calls.
package net.minecraft.world.level.block.state.properties;

public enum AttachFace { FLOOR, WALL, CEILING }
