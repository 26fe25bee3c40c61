/*
 * Before each frame of the powers screen is drawn, asks PowerMenuWidgets to update widget
 * visibility for the tab stored in PowerMenuState. Visibility then follows tab changes without a
 * separate hook.
 */
package com.fenveto.unorigin.mixin;

import com.fenveto.unorigin.client.PowerMenuState;
import com.fenveto.unorigin.client.PowerMenuWidgets;

import net.minecraft.client.gui.GuiGraphics;
import net.threetag.palladium.client.screen.power.PowersScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PowersScreen.class)
public abstract class PowersScreenWidgetsMixin {

	@Inject(method = "render", at = @At("HEAD"))
	private void un_origin$tickVisibility(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick, final CallbackInfo ci) {
		// Runs at HEAD, so visibility is settled before anything in this frame is drawn.
		PowerMenuWidgets.updateVisibility(PowerMenuState.tab);
	}
}
