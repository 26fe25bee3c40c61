// Stand-in for Minecraft's MeshDefinition: only the members un_origin calls.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {}
