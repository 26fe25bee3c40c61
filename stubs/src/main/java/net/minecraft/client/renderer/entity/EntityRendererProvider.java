// Stand-in for Minecraft's EntityRendererProvider: only the members un_origin calls.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {}
