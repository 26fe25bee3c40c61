// Stand-in for Minecraft's Enemy: only the members un_origin calls.
package net.minecraft.world.entity.monster;

public interface Enemy {}
