// Stand-in for Minecraft's ModelLayerLocation: only the members un_origin calls.
package net.minecraft.client.model.geom;

public class ModelLayerLocation {}
