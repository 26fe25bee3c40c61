// Stand-in for Forge's ForgeSpawnEggItem: only the members un_origin calls.
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** A spawn egg that looks its entity type up only when asked, so the type may be registered later. */
public class ForgeSpawnEggItem extends net.minecraft.world.item.Item {
    private final Supplier<? extends EntityType<? extends Mob>> type;
    private final int backgroundColor, highlightColor;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Properties props) {
        super(props);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public EntityType<? extends Mob> getType() {
        return type.get();
    }

    public int getColor(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    /** Used on a block: the mob appears on top of it and one egg is spent (unless creative). */
    public net.minecraft.world.InteractionResult spawnOn(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos above,
            net.minecraft.world.item.ItemStack stack, net.minecraft.world.entity.player.Player player) {
        Mob mob = getType().m_20615_(level);
        mob.m_7678_(above.m_123341_() + 0.5, above.m_123342_(), above.m_123343_() + 0.5, player.m_146908_() + 180, 0);
        level.m_7967_(mob);
        if (!player.m_7500_()) stack.m_41774_(1);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }
}
