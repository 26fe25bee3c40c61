// Stand-in for Minecraft's Level: only the members un_origin calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/** Blocks in a map over a flat world (stone below y=64, air above) and entities in a list. */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final int GROUND = 64;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities;
    protected final List<Entity> entities;
    private final DamageSources damageSources = new DamageSources();
    private final RecipeManager recipeManager = new RecipeManager();
    protected long gameTime, dayTime;
    public int soundsPlayed;

    protected Level(boolean clientSide) { this(clientSide, null); }

    /** A level over another level's blocks and entities (the client's view of the one in-process world), or a new one. */
    protected Level(boolean clientSide, Level world) {
        f_46443_ = clientSide;
        blocks = world == null ? new HashMap<>() : world.blocks;
        blockEntities = world == null ? new HashMap<>() : world.blockEntities;
        entities = world == null ? new ArrayList<>() : world.entities;
    }

    public boolean m_5776_() { return f_46443_; }
    /**
     * Every stub level reports the overworld key, even one meant as the nether.
     */
    public ResourceKey<Level> m_46472_() { return f_46428_; }
    public MinecraftServer m_7654_() { return null; }
    /**
     * With no server this gives NORMAL; the real level reads its level data.
     */
    public Difficulty m_46791_() { return m_7654_() == null ? Difficulty.NORMAL : m_7654_().difficulty; }
    public abstract Scoreboard m_6188_();
    public RandomSource m_213780_() { return f_46441_; }
    public DamageSources m_269111_() { return damageSources; }
    public RegistryAccess m_9598_() { return RegistryAccess.EMPTY; }
    public RecipeManager m_7465_() { return recipeManager; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public int m_5736_() { return 63; }

    /** Advances the clock and runs the block entity tickers (one game tick of the level). */
    public void tick() {
        gameTime++;
        dayTime++;
        // Stub-only tick in which no entities tick; tickers run over a copy so they may add or
        // remove block entities.
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) tickBlockEntity(be);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockState state = m_8055_(be.m_58899_());
        if (!(state.m_60734_() instanceof EntityBlock eb)) return;
        BlockEntityTicker<T> ticker = eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
    }

    // ---- blocks

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        // Unset positions read as stone for y -64 to 63, else air; the real level gives void air
        // outside the build height.
        return (pos.m_123342_() < GROUND && pos.m_123342_() >= m_141937_() ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    /**
     * Flags are ignored and no neighbour updates run; it returns true even for an unchanged state,
     * unlike the real level.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos p = pos.m_7949_();
        blocks.put(p, state);
        BlockEntity old = blockEntities.get(p);
        if (old != null && old.m_58900_().m_60734_() == state.m_60734_()) { old.m_155250_(state); return true; }
        if (old != null) { old.m_7651_(); blockEntities.remove(p); }
        if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = eb.m_142194_(p, state);
            if (be != null) { be.m_142339_(this); blockEntities.put(p, be); }
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    /**
     * Always leaves air, where the real level leaves the position's fluid block behind.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }
    /**
     * No drops or break effects, whatever the drop flag.
     */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        if (m_8055_(pos).m_60795_()) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    public LevelChunk m_6325_(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }
    public boolean m_7232_(int x, int z) { return true; }

    /** One above the highest block the heightmap counts in column x, z. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = GROUND;
        for (BlockPos p : blocks.keySet()) if (p.m_123341_() == x && p.m_123343_() == z) top = Math.max(top, p.m_123342_() + 1);
        for (int y = top - 1; y >= m_141937_(); y--) {
            BlockState s = m_8055_(new BlockPos(x, y, z));
            boolean counts = type == Heightmap.Types.OCEAN_FLOOR || type == Heightmap.Types.OCEAN_FLOOR_WG
                    ? s.m_60815_() : !s.m_60795_();
            if (type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES && s.m_204336_(net.minecraft.tags.BlockTags.f_13035_)) counts = false;
            if (counts) return y + 1;
        }
        return m_141937_();
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** Walks the ray in small steps and stops in the first block that is not air (fluids count when asked). */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_(), d = to.m_82546_(from);
        int steps = (int) Math.ceil(d.m_82553_() * 16);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_82549_(d.m_82490_(steps == 0 ? 0 : (double) i / steps));
            BlockPos p = BlockPos.m_274446_(at);
            if (p.equals(last)) continue;
            BlockState s = m_8055_(p);
            // Any fluid mode but NONE stops at every fluid, so SOURCE_ONLY and WATER act like ANY.
            boolean fluidHit = ctx.fluid() != ClipContext.Fluid.NONE && !s.m_60819_().m_76178_();
            if ((!s.m_60795_() && s.m_60819_().m_76178_()) || fluidHit) {
                Direction face = last == null ? Direction.UP : faceBetween(p, last);
                // The location is the sample point, up to 1/16 block into the block, not the exact
                // face crossing.
                return new BlockHitResult(at, face, p, false);
            }
            last = p;
        }
        return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
    }

    private static Direction faceBetween(BlockPos hit, BlockPos from) {
        for (Direction dir : Direction.values()) if (hit.m_121945_(dir).equals(from)) return dir;
        return Direction.UP;
    }

    // ---- entities

    public boolean m_7967_(Entity e) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        entities.add(e);
        return true;
    }

    /** Takes an entity out of the level and posts EntityLeaveLevelEvent. */
    public void removeEntity(Entity e) {
        if (entities.remove(e)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
    }

    public List<Entity> entities() { return entities; }

    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public Player m_45930_(Entity from, double range) {
        Player best = null;
        double bestD = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player p : m_6907_()) {
            double d = p.m_20280_(from);
            if (p != from && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities))
            if (cls.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) { return m_6443_(cls, box, e -> true); }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    // ---- sounds and explosions

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { soundsPlayed++; }
    /**
     * Only counts the call; no sound is played or sent.
     */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { soundsPlayed++; }

    /**
     * explode() does damage and block removal at once, with no gamerule check or particles.
     */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion ex = new Explosion(this, source, x, y, z, radius, interaction);
        ex.explode();
        return ex;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }
}
