/*
 * Adds a 16x16 image button labelled Customize beside the survival and creative inventory screens
 * each time one finishes init. Clicking it calls PowerMenuState.openCustomization().
 */
package com.fenveto.unorigin.client;

import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class InventoryButtonHandler {

    // icon texture for the customize button
    private static final ResourceLocation TEX =
        new ResourceLocation("un_origin", "textures/gui/customize_button.png");

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        boolean fits = event.getScreen() instanceof InventoryScreen
                || event.getScreen() instanceof CreativeModeInventoryScreen;
        // Other container screens are left alone; the cast below holds because both accepted types
        // are AbstractContainerScreen subclasses.
        if (!fits) return;
        AbstractContainerScreen<?> inv = (AbstractContainerScreen<?>) event.getScreen();

        // The button sits 2 pixels right of the container's right edge and 4 below its top; e.g.
        // left 100, width 176 and top 40 give (278, 44).
        int x = inv.getGuiLeft() + inv.getXSize() + 2;
        int y = inv.getGuiTop() + 4;

        event.addListener(new ImageButton(x, y, 16, 16, 0, 0, 0, TEX, 16, 16,
                b -> PowerMenuState.openCustomization(), Component.m_237113_("Customize")));
    }
}
