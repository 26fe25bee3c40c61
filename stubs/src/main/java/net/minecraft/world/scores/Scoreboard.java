// Stand-in for Minecraft's Scoreboard: only the members un_origin calls.
package net.minecraft.world.scores;

public class Scoreboard {}
