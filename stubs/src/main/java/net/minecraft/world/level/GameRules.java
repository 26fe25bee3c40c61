// Stand-in for Minecraft's GameRules: only the members un_origin calls.
package net.minecraft.world.level;

public class GameRules {}
