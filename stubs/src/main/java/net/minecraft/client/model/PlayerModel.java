// Stand-in for Minecraft's PlayerModel: only the members un_origin calls.
package net.minecraft.client.model;

public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> extends HumanoidModel<T> {}
