// Stand-in for Forge's ComputeFovModifierEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;

/** Asks for the field-of-view multiplier; handlers change the new value. */
public class ComputeFovModifierEvent extends net.minecraftforge.eventbus.api.Event {
    private final Player player;
    private float newFovModifier;

    public ComputeFovModifierEvent(Player player, float fovModifier) {
        this.player = player;
        this.newFovModifier = fovModifier;
    }

    public Player getPlayer() {
        return player;
    }

    public float getNewFovModifier() {
        return newFovModifier;
    }

    public void setNewFovModifier(float newFovModifier) {
        this.newFovModifier = newFovModifier;
    }
}
