// Stand-in for Minecraft's LeverBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class LeverBlock extends Block {
    public static final EnumProperty<AttachFace> f_53179_ = BlockStateProperties.f_61376_;
    public static final DirectionProperty f_54117_ = BlockStateProperties.f_61374_;
    public LeverBlock(Properties p) { super(p); }
}
