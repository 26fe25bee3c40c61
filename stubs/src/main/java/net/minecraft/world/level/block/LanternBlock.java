// Stand-in for Minecraft's LanternBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class LanternBlock extends Block {
    public static final BooleanProperty f_153459_ = BlockStateProperties.f_61435_;
    public LanternBlock(Properties p) { super(p); }
}
