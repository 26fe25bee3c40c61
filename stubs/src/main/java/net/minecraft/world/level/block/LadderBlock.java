// Stand-in for Minecraft's LadderBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class LadderBlock extends Block {
    public static final DirectionProperty f_54337_ = BlockStateProperties.f_61374_;
    public LadderBlock(Properties p) { super(p); }
}
