// Stand-in for Forge's ForgeGui: only the members un_origin calls.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {}
