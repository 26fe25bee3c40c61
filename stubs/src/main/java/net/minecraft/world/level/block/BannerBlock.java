// Stand-in for Minecraft's BannerBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class BannerBlock extends Block {
    public static final IntegerProperty f_49007_ = BlockStateProperties.f_61390_;
    public BannerBlock(Properties p) { super(p); }
}
