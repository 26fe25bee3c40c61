// Stand-in for Minecraft's Score: only the members un_origin calls.
package net.minecraft.world.scores;

public class Score {}
