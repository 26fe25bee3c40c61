// Stand-in for Minecraft's MutableComponent: only the members un_origin calls.
package net.minecraft.network.chat;

public class MutableComponent implements Component {}
