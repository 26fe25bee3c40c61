// Stand-in for Minecraft's Container: only the members un_origin calls.
package net.minecraft.world;

public interface Container {}
