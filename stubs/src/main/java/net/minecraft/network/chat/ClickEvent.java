// Stand-in for Minecraft's ClickEvent: only the members un_origin calls.
package net.minecraft.network.chat;

public class ClickEvent {}
