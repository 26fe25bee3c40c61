// Stand-in for Forge's ForgeMod: only the members un_origin calls.
package net.minecraftforge.common;

public class ForgeMod {}
