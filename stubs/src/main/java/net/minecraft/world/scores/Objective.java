// Stand-in for Minecraft's Objective: only the members un_origin calls.
package net.minecraft.world.scores;

public class Objective {}
