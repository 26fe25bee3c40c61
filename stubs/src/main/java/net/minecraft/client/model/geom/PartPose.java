// Stand-in for Minecraft's PartPose: only the members un_origin calls.
package net.minecraft.client.model.geom;

public class PartPose {}
