// Stand-in for Minecraft's BlockHitResult: only the members un_origin calls.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {}
