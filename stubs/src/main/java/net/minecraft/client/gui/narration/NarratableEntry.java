// Stand-in for Minecraft's NarratableEntry: only the members un_origin calls.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {}
