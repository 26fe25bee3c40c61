// Stand-in for Minecraft's ClientboundHurtAnimationPacket: only the members un_origin calls.
package net.minecraft.network.protocol.game;

public class ClientboundHurtAnimationPacket {}
