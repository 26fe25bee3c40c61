// Stand-in for Minecraft's Packet: only the members un_origin calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
