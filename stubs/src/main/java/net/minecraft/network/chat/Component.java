// Stand-in for Minecraft's Component: only the members un_origin calls.
package net.minecraft.network.chat;

public interface Component {}
