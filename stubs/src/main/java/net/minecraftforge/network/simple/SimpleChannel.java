// Stand-in for Forge's SimpleChannel: only the members un_origin calls.
package net.minecraftforge.network.simple;

public class SimpleChannel {}
