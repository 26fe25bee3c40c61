// Stand-in for Minecraft's FriendlyByteBuf: only the members un_origin calls.
package net.minecraft.network;

public class FriendlyByteBuf {}
