/*
 * Scales the powers screen around its centre. The background is drawn first, then a pose that
 * offsets and scales everything drawn afterwards is pushed, and it is popped when render returns.
 * Mouse positions given to render, mouseClicked, mouseReleased and mouseDragged are mapped back
 * through the inverse transform, so the original code works in unscaled layout coordinates. The
 * push in the background redirect and the pop at RETURN must stay paired, or the pose stack goes
 * out of balance.
 */
package com.fenveto.unorigin.mixin;

import com.fenveto.unorigin.client.ClientHudConfig;
import com.fenveto.unorigin.client.PowerMenuState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.threetag.palladium.client.screen.power.PowersScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PowersScreen.class)
public abstract class PowersScreenScaleMixin {

	/**
	 * Inverts the horizontal render transform. Example: cx 200, off 20, s 0.5, screen x 170 gives
	 * 200 + (170 - 200 - 20) / 0.5 = 100.
	 */
	@Unique
	private double un_origin$mapX(final double x) {
		final float s = ClientHudConfig.menuScale();
		final Screen self = (Screen) (Object) this;
		final double cx = self.f_96543_ / 2.0;
		final double off = PowerMenuState.offsetX(self.f_96543_);
		return cx + (x - cx - off) / s;
	}

	/**
	 * Vertical inverse: y is scaled about the screen centre with no offset.
	 */
	@Unique
	private double un_origin$mapY(final double y) {
		final float s = ClientHudConfig.menuScale();
		final double cy = ((Screen) (Object) this).f_96544_ / 2.0;
		return cy + (y - cy) / s;
	}

	/**
	 * Draws the background unscaled, then pushes a pose that scales the rest of the screen
	 * around its centre (shifted horizontally by the menu offset). The pose is popped at the
	 * end of {@code render}.
	 */
	@Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/threetag/palladium/client/screen/power/PowersScreen;renderBackground(Lnet/minecraft/client/gui/GuiGraphics;)V"))
	private void un_origin$bgThenScale(final PowersScreen screen, final GuiGraphics guiGraphics) {
		screen.m_280273_(guiGraphics);
		final float s = ClientHudConfig.menuScale();
		final Screen self = (Screen) (Object) this;
		guiGraphics.m_280168_().m_85836_();
		final float off = PowerMenuState.offsetX(self.f_96543_);
		// The translate, scale, translate-back steps compose to x' = cx + off + (x - cx) * s and
		// y' = cy + (y - cy) * s. This is the mapping the scissor mixin applies and mapX and mapY
		// undo.
		guiGraphics.m_280168_().m_252880_(self.f_96543_ / 2.0F + off, self.f_96544_ / 2.0F, 0.0F);
		guiGraphics.m_280168_().m_85841_(s, s, 1.0F);
		guiGraphics.m_280168_().m_252880_(-self.f_96543_ / 2.0F, -self.f_96544_ / 2.0F, 0.0F);
	}

	/**
	 * RETURN matches every return point of render, closing the pose pushed after the background.
	 */
	@Inject(method = "render", at = @At("RETURN"))
	private void un_origin$popScale(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick, final CallbackInfo ci) {
		guiGraphics.m_280168_().m_85849_();
	}

	@ModifyVariable(method = "render", at = @At("HEAD"), ordinal = 0, argsOnly = true)
	private int un_origin$renderMouseX(final int x) {
		// The int cast truncates toward zero, so a mapped 99.6 becomes 99.
		return (int) this.un_origin$mapX(x);
	}

	@ModifyVariable(method = "render", at = @At("HEAD"), ordinal = 1, argsOnly = true)
	private int un_origin$renderMouseY(final int y) {
		return (int) this.un_origin$mapY(y);
	}

	/**
	 * Mapped before the original handler runs, so its hit tests compare against widget positions
	 * in the unscaled layout.
	 */
	@ModifyVariable(method = "mouseClicked", at = @At("HEAD"), ordinal = 0, argsOnly = true)
	private double un_origin$clickX(final double x) {
		return this.un_origin$mapX(x);
	}

	@ModifyVariable(method = "mouseClicked", at = @At("HEAD"), ordinal = 1, argsOnly = true)
	private double un_origin$clickY(final double y) {
		return this.un_origin$mapY(y);
	}

	@ModifyVariable(method = "mouseReleased", at = @At("HEAD"), ordinal = 0, argsOnly = true)
	private double un_origin$releaseX(final double x) {
		return this.un_origin$mapX(x);
	}

	@ModifyVariable(method = "mouseReleased", at = @At("HEAD"), ordinal = 1, argsOnly = true)
	private double un_origin$releaseY(final double y) {
		return this.un_origin$mapY(y);
	}

	// Positions map through the inverse of the render transform; the drag deltas are divided
	// by the scale.
	@ModifyVariable(method = "mouseDragged", at = @At("HEAD"), ordinal = 0, argsOnly = true)
	private double un_origin$dragX(final double x) {
		return this.un_origin$mapX(x);
	}

	@ModifyVariable(method = "mouseDragged", at = @At("HEAD"), ordinal = 1, argsOnly = true)
	private double un_origin$dragY(final double y) {
		return this.un_origin$mapY(y);
	}

	/**
	 * Deltas are distances rather than positions, so the centre and offset cancel out and only the
	 * scale applies.
	 */
	@ModifyVariable(method = "mouseDragged", at = @At("HEAD"), ordinal = 2, argsOnly = true)
	private double un_origin$dragDX(final double dx) {
		return dx / ClientHudConfig.menuScale();
	}

	@ModifyVariable(method = "mouseDragged", at = @At("HEAD"), ordinal = 3, argsOnly = true)
	private double un_origin$dragDY(final double dy) {
		return dy / ClientHudConfig.menuScale();
	}
}
