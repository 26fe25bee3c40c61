// Stand-in for Minecraft's ItemRenderer: only the members un_origin calls.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {}
