// Stand-in for Forge's Dist: only the members un_origin calls.
package net.minecraftforge.api.distmarker;

public enum Dist {}
