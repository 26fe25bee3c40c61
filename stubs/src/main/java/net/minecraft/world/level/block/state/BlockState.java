// Stand-in for Minecraft's BlockState: only the members un_origin calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with its property values; setValue gives a new state. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = new LinkedHashMap<>(values);
    }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block b) { return block == b; }
    public boolean m_204336_(TagKey<Block> tag) { return BuiltInRegistries.f_256975_.isInTag(tag, block); }
    public boolean m_60795_() { return block.isAir(); }
    /**
     * Minecraft's fluid can depend on state properties such as waterlogged, but here only the
     * block decides.
     */
    public FluidState m_60819_() { return block.fluid(); }
    public boolean m_60815_() { return block.canOcclude(); }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.canOcclude() && !m_60795_() && m_60819_().m_76178_(); }
    public boolean m_60783_(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) { return m_60804_(level, pos); }
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.destroyTime(); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.m_5939_(this, level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return block.m_5940_(this, level, pos, CollisionContext.m_82749_()); }
    public int m_60791_() { return block.lightEmission(this); }

    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }

    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return p.m_61709_().cast(v);
    }

    /**
     * Unlike Minecraft, p need not belong to the block and value need not be allowed, and each
     * call gives a new object.
     */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V value) {
        BlockState s = new BlockState(block, values);
        s.values.put(p, value);
        return s;
    }

    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }

    /**
     * Minecraft compares states by identity, but here an equal block and equal values make equal
     * states.
     */
    @Override public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() { return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString()); }
}
