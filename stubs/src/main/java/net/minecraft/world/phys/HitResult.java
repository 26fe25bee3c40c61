// Stand-in for Minecraft's HitResult: only the members un_origin calls.
package net.minecraft.world.phys;

public abstract class HitResult {}
