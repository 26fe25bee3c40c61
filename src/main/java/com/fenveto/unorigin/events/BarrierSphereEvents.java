/*
 * Builds a hollow sphere of barrier blocks around a player while they carry the
 * un_origin.barrier_active tag. When the tag goes, or the player respawns or logs out, the
 * replaced blocks are restored. The sphere is placed once, at the player's block position when the
 * tag first appears, and does not follow them. Two static maps keyed by UUID string record each
 * replaced position with its prior state and the level it was placed in. A player has an entry
 * only while their sphere is up.
 */
package com.fenveto.unorigin.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BarrierSphereEvents {
    // Original block states keyed by player UUID, so the sphere can be removed
    // on respawn or logout as well.
    private static final Map<String, Map<BlockPos, BlockState>> activeSpheres = new HashMap<>();
    // Level each sphere was placed in, so it is restored there even after a dimension change.
    private static final Map<String, ServerLevel> sphereLevels = new HashMap<>();
    /**
     * Shell offsets at distance 2.4–3.5 inside a 7×7×7 cube. Examples: (3,0,0) at distance 3 and
     * (2,2,0) at about 2.83 are kept; (1,1,1) at about 1.73 and (3,3,3) at about 5.2 are dropped.
     */
    private static final int[][] OFFSETS = buildOffsets();

    private static int[][] buildOffsets() {
        List<int[]> list = new ArrayList<>();
        for (int x = -3; x <= 3; x++)
            for (int y = -3; y <= 3; y++)
                for (int z = -3; z <= 3; z++) {
                    double d = Math.sqrt(x * x + y * y + z * z);
                    if (d >= 2.4 && d <= 3.5) list.add(new int[]{x, y, z});
                }
        return list.toArray(new int[0][]);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // Map presence stands in for the previous state: placing on the rising edge and removing
        // on the falling edge does the work once each.
        boolean active     = player.m_19880_().contains("un_origin.barrier_active");
        boolean hasSphere  = activeSpheres.containsKey(player.m_20149_());
        if (active && !hasSphere) {
            placeSphere(player, level);
        } else if (!active && hasSphere) {
            removeSphere(player, level);
        }
    }

    @SubscribeEvent
    public static void onRespawn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        // Passes the player's current level, but removeSphere prefers the level the sphere was
        // recorded in.
        if (event.getEntity() instanceof ServerPlayer p && p.m_9236_() instanceof ServerLevel l)
            removeSphere(p, l);
    }

    @SubscribeEvent
    public static void onLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && p.m_9236_() instanceof ServerLevel l)
            removeSphere(p, l);
    }

    /** True if this player's sphere placed a cube at the given position. */
    public static boolean ownsBarrierAt(Player player, net.minecraft.core.BlockPos pos) {
        // Only cells the sphere actually replaced are recorded, so skipped walls report false.
        Map<BlockPos, BlockState> sphere = activeSpheres.get(player.m_20149_());
        return sphere != null && sphere.containsKey(pos);
    }

    /** Only air or collisionless cells without a block entity are ours to overwrite. */
    private static boolean shouldReplace(ServerLevel level, BlockPos pos, BlockState state, Block barrier) {
        // A cell already holding the plain barrier block is neither overwritten nor recorded, so
        // removal leaves it in place.
        if (state.m_60734_() == barrier) return false;       // already ours
        if (state.m_60795_()) return true;
        if (level.m_7702_(pos) != null) return false; // never touch tile entities
        // Any other block is replaced only when its collision shape at that position is empty.
        return state.m_60812_(level, pos).m_83281_();
    }

    private static void placeSphere(ServerPlayer player, ServerLevel level) {
        // The _am tag picks the alternate block variant.
        boolean am = player.m_19880_().contains("un_origin.barrier_active_am");
        Block bb = ForgeRegistries.BLOCKS.getValue(
            new ResourceLocation("un_origin", am ? "barrier_block_am" : "barrier_block"));
        // If the block is not registered, nothing is placed and no entry is stored, so the next
        // tick tries again.
        if (bb == null) return;

        BlockPos center = player.m_20183_();
        Map<BlockPos, BlockState> original = new HashMap<>();
        for (int[] o : OFFSETS) {
            // The immutable copy keeps the map key from changing after it is stored.
            BlockPos pos = center.m_7918_(o[0], o[1], o[2]).m_7949_();
            BlockState state = level.m_8055_(pos);
            if (!shouldReplace(level, pos, state, bb)) continue; // walls stay walls
            original.put(pos, state);
            // Flag 3 notifies neighbouring blocks and sends the change to clients.
            level.m_7731_(pos, bb.m_49966_(), 3);
        }
        activeSpheres.put(player.m_20149_(), original);
        sphereLevels.put(player.m_20149_(), level);
    }

    private static void removeSphere(ServerPlayer player, ServerLevel level) {
        // Both entries are removed before the null check, so a second call finds nothing and
        // returns.
        Map<BlockPos, BlockState> original = activeSpheres.remove(player.m_20149_());
        ServerLevel placedIn = sphereLevels.remove(player.m_20149_());
        if (original == null) return;
        // The recorded level wins over the player's current one, so a dimension change still
        // restores the right blocks.
        if (placedIn != null) level = placedIn;
        Block bb   = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("un_origin", "barrier_block"));
        Block bbAm = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("un_origin", "barrier_block_am"));
        // Restore only cells that still hold a barrier cube.
        for (Map.Entry<BlockPos, BlockState> e : original.entrySet()) {
            Block cur = level.m_8055_(e.getKey()).m_60734_();
            // Either variant counts as ours; cells that were broken or changed since are left
            // alone.
            if (cur == bb || cur == bbAm)
                level.m_7731_(e.getKey(), e.getValue(), 3);
        }
    }
}
