// Stand-in for Minecraft's ServerLevel: only the members un_origin calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Server level whose spawn point is fixed, whose chunks fire a load event on first request, and
 * whose particles are counted, not sent.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final ResourceKey<Level> dimension;
    public int particlesSent;

    public ServerLevel(MinecraftServer server) {
        this(server, Level.f_46428_);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false);
        this.server = server;
        this.dimension = dimension;
    }

    @Override public ResourceKey<Level> m_46472_() { return dimension; }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerScoreboard m_6188_() { return server.m_129896_(); }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public BlockPos m_220360_() { return new BlockPos(0, GROUND, 0); }

    private final java.util.Set<Long> loadedChunks = new java.util.HashSet<>();

    /** The first time a chunk is asked for, it is generated: ChunkEvent.Load with newChunk. */
    @Override public net.minecraft.world.level.chunk.LevelChunk m_6325_(int x, int z) {
        net.minecraft.world.level.chunk.LevelChunk c = super.m_6325_(x, z);
        if (loadedChunks.add(net.minecraft.world.level.ChunkPos.m_45589_(x, z)))
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ChunkEvent.Load(c, this, true));
        return c;
    }

    /** Players keep the chunks within 4 of theirs loaded (view distance). */
    public void loadChunksNearPlayers() {
        for (ServerPlayer p : m_6907_())
            for (int dx = -4; dx <= 4; dx++)
                for (int dz = -4; dz <= 4; dz++) m_6325_(((int) Math.floor(p.m_20185_()) >> 4) + dx, ((int) Math.floor(p.m_20189_()) >> 4) + dz);
    }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities); }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /** Particles are only counted: the count of particles asked for. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        // A count of zero or less records one; Minecraft instead returns how many players got the
        // particles.
        particlesSent += Math.max(count, 1);
        return Math.max(count, 1);
    }
}
