// Stand-in for Minecraft's ServerStatsCounter: a server player's stats (ServerPlayer.m_8951_).
package net.minecraft.stats;

public class ServerStatsCounter extends StatsCounter {
}
