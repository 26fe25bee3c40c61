// Stand-in for Minecraft's ServerScoreboard: only the members un_origin calls.
package net.minecraft.server;

public class ServerScoreboard extends net.minecraft.world.scores.Scoreboard {}
