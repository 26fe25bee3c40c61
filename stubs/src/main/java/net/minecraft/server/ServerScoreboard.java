// Stand-in for Minecraft's ServerScoreboard: only the members un_origin calls.
package net.minecraft.server;

// The server's scoreboard; the mod only uses what Scoreboard has.
public class ServerScoreboard extends net.minecraft.world.scores.Scoreboard {
}
