// Stand-in for Minecraft's Inventory: only the members un_origin calls (reached through Player.m_150109_).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_)); // items
    public int f_35977_;                                                                                  // selected hotbar slot
    public final Player f_35978_;                                                                         // player

    public Inventory(Player player) { this.f_35978_ = player; }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /** Puts a copy in the first empty slot and empties the given stack; false when full. */
    public boolean m_36054_(ItemStack stack) {
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (!f_35974_.get(i).m_41619_()) continue;
            f_35974_.set(i, stack.m_41777_());
            stack.m_41774_(stack.m_41613_());
            return true;
        }
        return false;
    }
}
