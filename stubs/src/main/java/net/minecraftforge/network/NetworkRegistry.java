// Stand-in for Forge's NetworkRegistry: only the members un_origin calls.
package net.minecraftforge.network;

public class NetworkRegistry {}
