// Stand-in for Minecraft's EntityModelSet: only the members un_origin calls.
package net.minecraft.client.model.geom;

public class EntityModelSet {}
