// Stand-in for Minecraft's LeavesBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class LeavesBlock extends Block {
    public static final BooleanProperty f_54419_ = BlockStateProperties.f_61447_;
    public LeavesBlock(Properties p) { super(p); }
}
