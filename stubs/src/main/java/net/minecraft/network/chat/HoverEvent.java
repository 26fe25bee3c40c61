// Stand-in for Minecraft's HoverEvent: only the members un_origin calls.
package net.minecraft.network.chat;

public class HoverEvent {}
