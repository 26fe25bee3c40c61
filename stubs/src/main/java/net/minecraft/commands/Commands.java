// Stand-in for Minecraft's Commands: only the members un_origin calls.
package net.minecraft.commands;

public class Commands {}
