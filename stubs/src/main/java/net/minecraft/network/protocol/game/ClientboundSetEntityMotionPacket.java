// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: only the members un_origin calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetEntityMotionPacket {}
