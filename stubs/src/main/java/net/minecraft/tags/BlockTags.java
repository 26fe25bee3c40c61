// Stand-in for Minecraft's BlockTags: only the members un_origin calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Block tag keys in the block registry, named by path only.
 */
public class BlockTags {
    public static final TagKey<Block> f_13029_ = tag("sand");
    public static final TagKey<Block> f_13035_ = tag("leaves");
    public static final TagKey<Block> f_13037_ = tag("flowers");
    public static final TagKey<Block> f_13041_ = tag("impermeable");
    public static final TagKey<Block> f_13061_ = tag("base_stone_overworld");
    public static final TagKey<Block> f_13106_ = tag("logs");
    public static final TagKey<Block> f_144274_ = tag("dirt");
    public static final TagKey<Block> f_278394_ = tag("replaceable_by_trees");

    private static TagKey<Block> tag(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name)); }
}
