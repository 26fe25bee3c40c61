// Stand-in for Minecraft's EntityRenderDispatcher: only the members un_origin calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {}
