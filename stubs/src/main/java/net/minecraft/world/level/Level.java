// Stand-in for Minecraft's Level: only the members un_origin calls.
package net.minecraft.world.level;

public abstract class Level implements BlockGetter {}
