// Stand-in for Minecraft's Block: only the members un_origin calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;

public class Block extends BlockBehaviour {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private FluidState fluid = FluidState.f_76143_;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.create(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState state) { defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }

    public boolean isAir() { return f_60439_.air; }
    public boolean canOcclude() { return f_60439_.canOcclude; }
    public float destroyTime() { return f_60439_.destroyTime; }
    public int lightEmission(BlockState s) { return f_60439_.lightEmission.applyAsInt(s); }
    public FluidState fluid() { return fluid; }
    /** Marks this block as holding a fluid (water, lava). */
    public Block withFluid(FluidState f) { fluid = f; return this; }

    /**
     * Prints the bare registry key, or the class name when unregistered, where the real block
     * prints Block{key}.
     */
    @Override public String toString() {
        Object key = BuiltInRegistries.f_256975_.m_7981_(this);
        return key == null ? getClass().getSimpleName() : key.toString();
    }
}
