/*
 * Makes Power.isHidden report true for any power whose id path ends in "_am". Every other power
 * falls through to the original check.
 */
package com.fenveto.unorigin.mixin;

import net.threetag.palladium.power.Power;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Power.class, remap = false)
public class PowerMixin {

    @Inject(method = "isHidden", at = @At("HEAD"), cancellable = true, remap = false)
    private void unorigin_hideAuraManipulationVariants(CallbackInfoReturnable<Boolean> cir) {
        // A null id skips the override and leaves the result to the original method.
        Power self = (Power)(Object)this;
        // Powers whose id path ends in "_am" are always hidden
        if (self.getId() != null && self.getId().m_135815_().endsWith("_am")) {
            // Setting a return value on this cancellable injector ends isHidden at once with true.
            cir.setReturnValue(true);
        }
    }
}
