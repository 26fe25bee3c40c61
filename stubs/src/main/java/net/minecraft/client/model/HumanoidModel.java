// Stand-in for Minecraft's HumanoidModel: only the members un_origin calls.
package net.minecraft.client.model;

public class HumanoidModel<T extends net.minecraft.world.entity.LivingEntity> extends EntityModel<T> {}
