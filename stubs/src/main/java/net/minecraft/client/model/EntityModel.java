// Stand-in for Minecraft's EntityModel: only the members un_origin calls.
package net.minecraft.client.model;

public abstract class EntityModel<T extends net.minecraft.world.entity.Entity> {}
