// Stand-in for Minecraft's WitherSkeleton: a plain hostile mob, so /summon minecraft:wither_skeleton has something to make.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WitherSkeleton extends Monster {
    public WitherSkeleton(EntityType<? extends WitherSkeleton> type, Level level) {
        super(type, level);
    }
}
