// Stand-in for Minecraft's RotatedPillarBlock: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class RotatedPillarBlock extends Block {
    public static final EnumProperty<net.minecraft.core.Direction.Axis> f_55923_ = BlockStateProperties.f_61365_;
    public RotatedPillarBlock(Properties p) { super(p); }
}
