// Stand-in for Minecraft's ResourceLocation: only the members un_origin calls.
package net.minecraft.resources;

public class ResourceLocation {}
