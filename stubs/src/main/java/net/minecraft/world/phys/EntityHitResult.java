// Stand-in for Minecraft's EntityHitResult: only the members un_origin calls.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {}
