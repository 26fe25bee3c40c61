// Stand-in for Forge's Tags: only the members un_origin calls.
package net.minecraftforge.common;

public class Tags {}
