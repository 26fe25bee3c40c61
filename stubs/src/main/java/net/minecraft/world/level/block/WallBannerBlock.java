// Stand-in for Minecraft's WallBannerBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class WallBannerBlock extends Block {
    public static final DirectionProperty f_57916_ = BlockStateProperties.f_61374_;
    public WallBannerBlock(Properties p) { super(p); }
}
