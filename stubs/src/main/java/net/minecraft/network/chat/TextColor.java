// Stand-in for Minecraft's TextColor: only the members un_origin calls.
package net.minecraft.network.chat;

public class TextColor {}
