// Stand-in for Minecraft's Style: only the members un_origin calls.
package net.minecraft.network.chat;

public class Style {}
