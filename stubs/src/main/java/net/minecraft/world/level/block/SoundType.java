// Stand-in for Minecraft's SoundType: only the members un_origin calls.
package net.minecraft.world.level.block;

public class SoundType {}
