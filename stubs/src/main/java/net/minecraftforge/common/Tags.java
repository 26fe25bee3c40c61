// Stand-in for Forge's Tags: only the members un_origin calls.
package net.minecraftforge.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        /** forge:glass, the glass blocks the stand-in knows. */
        public static final TagKey<Block> GLASS = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "glass"));

        static {
            BuiltInRegistries.f_256975_.bindTag(GLASS, net.minecraft.world.level.block.Blocks.f_50058_, net.minecraft.world.level.block.Blocks.f_50203_,
                    net.minecraft.world.level.block.Blocks.f_50214_, net.minecraft.world.level.block.Blocks.f_152498_);
        }
    }

    public static class EntityTypes {
        /** forge:bosses; the stand-in has no boss types, so no type carries it. */
        public static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge", "bosses"));
    }
}
