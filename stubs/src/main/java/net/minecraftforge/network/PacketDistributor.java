// Stand-in for Forge's PacketDistributor: only the members un_origin calls.
package net.minecraftforge.network;

public class PacketDistributor<T> {}
