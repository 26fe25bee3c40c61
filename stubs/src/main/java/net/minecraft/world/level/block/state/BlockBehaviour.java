// Stand-in for Minecraft's BlockBehaviour: only the members un_origin calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties f_60439_;

    protected BlockBehaviour(Properties properties) { this.f_60439_ = properties; }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {}
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60439_.hasCollision ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return 0.2F; }
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return !f_60439_.canOcclude; }
    public boolean m_7923_(BlockState state) { return false; }

    public interface StatePredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos); }
    public interface StateArgumentPredicate<A> { boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg); }

    /** The settings a block is built with. */
    public static class Properties {
        public MapColor mapColor = MapColor.f_283808_;
        public float destroyTime, explosionResistance;
        public SoundType soundType = SoundType.f_56742_;
        public boolean hasCollision = true, canOcclude = true, requiresTool, noLootTable, air;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        /**
         * Minecraft's defaults depend on the state's collision shape being a full block, but these
         * always say true.
         */
        public StatePredicate isRedstoneConductor = (s, l, p) -> true, isSuffocating = (s, l, p) -> true,
                isViewBlocking = (s, l, p) -> true;
        /**
         * Minecraft's default needs a sturdy top face and light emission below 14, but this one
         * allows any spawn.
         */
        public StateArgumentPredicate<EntityType<?>> isValidSpawn = (s, l, p, e) -> true;

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_284180_(MapColor c) { mapColor = c; return this; }
        /**
         * Minecraft stores Math.max(0, resist) as explosion resistance, but here a negative value
         * is kept.
         */
        public Properties m_60913_(float destroy, float resist) { destroyTime = destroy; explosionResistance = resist; return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_222994_() { noLootTable = true; return this; }
        public Properties m_60918_(SoundType s) { soundType = s; return this; }
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60999_() { requiresTool = true; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> p) { isValidSpawn = p; return this; }
        public Properties m_60924_(StatePredicate p) { isRedstoneConductor = p; return this; }
        public Properties m_60960_(StatePredicate p) { isSuffocating = p; return this; }
        public Properties m_60971_(StatePredicate p) { isViewBlocking = p; return this; }
        /**
         * Minecraft's version sets only the air flag, but here it also clears collision and
         * occlusion.
         */
        public Properties m_280658_() { air = true; hasCollision = false; canOcclude = false; return this; }
    }
}
