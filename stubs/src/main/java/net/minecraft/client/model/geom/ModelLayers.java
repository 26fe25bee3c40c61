// Stand-in for Minecraft's ModelLayers: only the members un_origin calls.
package net.minecraft.client.model.geom;

public class ModelLayers {}
