// Stand-in for Palladium's ItemIcon: only the members un_origin calls.
package net.threetag.palladium.util.icon;

import net.minecraft.world.item.Item;

public class ItemIcon implements IIcon {
    public final Item item;

    public ItemIcon(Item item) {
        this.item = item;
    }
}
