// Stand-in for Minecraft's TripWireHookBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class TripWireHookBlock extends Block {
    /**
     * Unlike the real hook, its states lack these.
     */
    public static final DirectionProperty f_57667_ = BlockStateProperties.f_61374_;
    public static final BooleanProperty f_57668_ = BlockStateProperties.f_61448_;
    public static final BooleanProperty f_57669_ = BlockStateProperties.f_61427_;
    public TripWireHookBlock(Properties p) { super(p); }
}
