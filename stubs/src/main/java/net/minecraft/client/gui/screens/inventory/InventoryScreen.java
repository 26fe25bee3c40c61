// Stand-in for Minecraft's InventoryScreen: only the members un_origin calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

/** The survival inventory; entity previews are painted as a flat figure of the entity's size. */
public class InventoryScreen extends AbstractContainerScreen<Player> {
    public InventoryScreen(Player player) {
        super(player, Component.m_237115_("container.crafting"));
    }

    /** renderEntityInInventoryFollowsMouse */
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        m_280432_(g, x, y, scale, new Quaternionf(), null, entity);
    }

    /** renderEntityInInventory: feet at (x, y), one block is scale px */
    public static void m_280432_(GuiGraphics g, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
        int half = (int) (entity.m_20205_() * scale / 2), h = (int) (entity.m_20206_() * scale);
        g.m_280509_(x - half, y - h, x + half, y, 0xFF7A6A9A);
    }
}
