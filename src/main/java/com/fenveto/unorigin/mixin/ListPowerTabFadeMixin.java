/*
 * When PowerMenuState.redesign is set, forces the list tab's fade to zero before its contents are
 * drawn and drops the fill calls in drawTooltips. With redesign off, both behave as before.
 */
package com.fenveto.unorigin.mixin;

import com.fenveto.unorigin.client.PowerMenuState;

import net.minecraft.client.gui.GuiGraphics;
import net.threetag.palladium.client.screen.power.ListPowerTab;
import net.threetag.palladium.client.screen.power.PowerTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ListPowerTab.class)
public abstract class ListPowerTabFadeMixin {

	/**
	 * Runs at the start of every drawContents, so fade stays zero for that whole draw while
	 * redesign is on.
	 */
	@Inject(method = "drawContents", at = @At("HEAD"), remap = false)
	private void un_origin$noFade(final CallbackInfo ci) {
		if (PowerMenuState.redesign) {
			((PowerTab) (Object) this).fade = 0.0F;
		}
	}

	/**
	 * Catches every GuiGraphics.fill in drawTooltips. With redesign off, the call is forwarded
	 * with its arguments unchanged.
	 */
	@Redirect(method = "drawTooltips", remap = false, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V", remap = true))
	private void un_origin$skipVeil(final GuiGraphics guiGraphics, final int x1, final int y1, final int x2, final int y2, final int color) {
		if (!PowerMenuState.redesign) {
			guiGraphics.m_280509_(x1, y1, x2, y2, color);
		}
	}
}
