/*
 * Rewrites scissor rectangles requested while a PowersScreen is open so they line up with the
 * scaled, shifted menu. Each corner is scaled around the window centre by the menu scale and moved
 * sideways by the menu offset. The call is then replayed with the new corners and the original is
 * cancelled.
 */
package com.fenveto.unorigin.mixin;

import com.fenveto.unorigin.client.ClientHudConfig;
import com.fenveto.unorigin.client.PowerMenuState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.threetag.palladium.client.screen.power.PowersScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiGraphics.class)
public abstract class GuiGraphicsScissorMixin {

	/**
	 * Set only while the replayed call runs, so a nested enableScissor that reaches this handler
	 * passes through instead of being transformed twice.
	 */
	@Unique
	private boolean un_origin$reentry = false;

	@Inject(method = "enableScissor", at = @At("HEAD"), cancellable = true)
	private void un_origin$scaleScissor(final int x1, final int y1, final int x2, final int y2, final CallbackInfo ci) {
		if (this.un_origin$reentry) {
			return;
		}
		final Minecraft mc = Minecraft.m_91087_();
		if (!(mc.f_91080_ instanceof PowersScreen)) {
			return;
		}
		final float s = ClientHudConfig.menuScale();
		final float off = PowerMenuState.offsetX(mc.m_91268_().m_85445_());
		// An identity transform needs no rewrite, so the original call runs untouched.
		if (s == 1.0F && off == 0.0F) {
			return;
		}
		final float cx = mc.m_91268_().m_85445_() / 2.0F;
		final float cy = mc.m_91268_().m_85446_() / 2.0F;
		// Example: cx 200, s 0.5, off 20, x1 100 gives 200 + 20 + (100 - 200) * 0.5 = 170.
		final int nx1 = Math.round(cx + off + (x1 - cx) * s);
		final int ny1 = Math.round(cy + (y1 - cy) * s);
		final int nx2 = Math.round(cx + off + (x2 - cx) * s);
		final int ny2 = Math.round(cy + (y2 - cy) * s);
		this.un_origin$reentry = true;
		((GuiGraphics) (Object) this).m_280588_(nx1, ny1, nx2, ny2);
		this.un_origin$reentry = false;
		ci.cancel();
	}
}
