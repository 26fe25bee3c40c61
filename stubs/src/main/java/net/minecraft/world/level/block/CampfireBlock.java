// Stand-in for Minecraft's CampfireBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class CampfireBlock extends Block {
    public static final BooleanProperty f_51227_ = BlockStateProperties.f_61443_;
    public CampfireBlock(Properties p) { super(p); }
}
