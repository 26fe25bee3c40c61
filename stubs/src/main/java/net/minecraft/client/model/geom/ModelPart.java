// Stand-in for Minecraft's ModelPart: only the members un_origin calls.
package net.minecraft.client.model.geom;

public class ModelPart {}
