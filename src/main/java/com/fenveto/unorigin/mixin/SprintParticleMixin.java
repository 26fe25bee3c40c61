/*
 * Suppresses sprint particles for players whose m_20145_ returns true. Other entities, and players
 * for whom it returns false, fall through to the original canSpawnSprintParticle result.
 */
package com.fenveto.unorigin.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class SprintParticleMixin {

	@Inject(method = "canSpawnSprintParticle", at = @At("HEAD"), cancellable = true)
	private void un_origin$hideCloakedSprintParticle(final CallbackInfoReturnable<Boolean> cir) {
		final Entity self = (Entity) (Object) this;
		if (self instanceof Player player && player.m_20145_()) {
			cir.setReturnValue(false);
		}
	}
}
