// Stand-in for Minecraft's TripWireBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class TripWireBlock extends Block {
    /**
     * Unlike the real block, its states lack these.
     */
    public static final BooleanProperty f_57591_ = BlockStateProperties.f_61427_;
    public static final BooleanProperty f_57593_ = BlockStateProperties.f_61368_;
    public static final BooleanProperty f_57595_ = BlockStateProperties.f_61370_;
    public TripWireBlock(Properties p) { super(p); }
}
