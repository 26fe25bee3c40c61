// Stand-in for Minecraft's ServerLevel: only the members un_origin calls.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level {}
