// Stand-in for Minecraft's VineBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class VineBlock extends Block {
    /**
     * Unlike the real vine, its states lack these five.
     */
    public static final BooleanProperty f_57833_ = BlockStateProperties.f_61366_;
    public static final BooleanProperty f_57834_ = BlockStateProperties.f_61368_;
    public static final BooleanProperty f_57835_ = BlockStateProperties.f_61369_;
    public static final BooleanProperty f_57836_ = BlockStateProperties.f_61370_;
    public static final BooleanProperty f_57837_ = BlockStateProperties.f_61371_;
    public VineBlock(Properties p) { super(p); }
}
