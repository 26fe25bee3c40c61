// Stand-in for Minecraft's CreativeModeInventoryScreen: only the members un_origin calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<Player> {
    public CreativeModeInventoryScreen(Player player) {
        super(player, Component.m_237119_());
        this.f_97726_ = 195;
        this.f_97727_ = 136;
    }
}
