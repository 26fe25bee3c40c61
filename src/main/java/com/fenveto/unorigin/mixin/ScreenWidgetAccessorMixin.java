/*
 * Exposes Screen's protected addRenderableWidget through an invoker. Code outside a screen
 * subclass can then add a widget by casting the screen to this interface.
 */
package com.fenveto.unorigin.mixin;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Screen.class)
public interface ScreenWidgetAccessorMixin {

	@Invoker("addRenderableWidget")
	<T extends GuiEventListener & Renderable & NarratableEntry> T un_origin$invokeAdd(T widget);
}
