// Stand-in for Minecraft's CubeListBuilder: only the members un_origin calls.
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {}
