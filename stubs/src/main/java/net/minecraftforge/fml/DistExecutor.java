// Stand-in for Forge's DistExecutor: only the members un_origin calls.
package net.minecraftforge.fml;

public class DistExecutor {}
