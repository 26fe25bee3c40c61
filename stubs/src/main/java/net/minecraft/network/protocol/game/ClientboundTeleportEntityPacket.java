// Stand-in for Minecraft's ClientboundTeleportEntityPacket: only the members un_origin calls.
package net.minecraft.network.protocol.game;

public class ClientboundTeleportEntityPacket {}
