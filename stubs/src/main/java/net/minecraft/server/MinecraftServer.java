// Stand-in for Minecraft's MinecraftServer: only the members un_origin calls.
package net.minecraft.server;

public class MinecraftServer {}
