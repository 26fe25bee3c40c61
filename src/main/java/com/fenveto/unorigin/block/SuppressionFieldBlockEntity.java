/*
 * Keeps a fuel counter for a block and spends one unit per server tick. While fuel lasts it keeps
 * the block's LIT state on and raises the "un_origin.deamp_timer" scoreboard score of nearby
 * players to at least 45. It also draws a dust ring and plays an ambient sound. addFuel adds fuel
 * in fixed chunks up to a cap, the two tag methods save and load the count under "Fuel", and the
 * static serverTick receives this entity and does all the per-tick work. The sc and setSc helpers
 * read and write the score by player name.
 */
package com.fenveto.unorigin.block;

import com.fenveto.unorigin.init.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Objective;

import org.joml.Vector3f;

/**
 * Block entity for the Suppression Field. Burns one fuel tick per game tick and,
 * while fuelled, keeps the deamp timer topped up for every player within RADIUS.
 */
public class SuppressionFieldBlockEntity extends BlockEntity {

    /** 3 minutes of fuel per insertion. */
    public static final int FUEL_PER_DEAMP = 3 * 60 * 20;
    /** Fuel cap = 30 minutes. */
    public static final int FUEL_CAP = 30 * 60 * 20;
    /**
     * Compared against squared block distance in serverTick, so the effective limit is 2500.
     */
    public static final double RADIUS = 50.0;

    /** Fuel ticks remaining. */
    private int fuel = 0;

    /**
     * RGB components in the 0 to 1 range for the dust particles.
     */
    private static final Vector3f FIELD_DUST = new Vector3f(0.55f, 0.62f, 0.72f);

    public SuppressionFieldBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SUPPRESSION_FIELD.get(), pos, state);
    }

    public int getFuel() { return fuel; }

    /** Adds one insertion of fuel; returns false if that would exceed the cap. */
    public boolean addFuel() {
        // All or nothing: from 33000 fuel, 33000 + 3600 = 36600 exceeds the 36000 cap, so nothing
        // is added rather than topping up partially; from empty, ten insertions fit exactly.
        if (fuel + FUEL_PER_DEAMP > FUEL_CAP) return false;
        fuel += FUEL_PER_DEAMP;
        // Flags the entity as changed so the new total is persisted.
        m_6596_();
        return true;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Uses the same "Fuel" key that the save method writes, so the count round-trips.
        fuel = tag.m_128451_("Fuel");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Fuel", fuel);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SuppressionFieldBlockEntity be) {
        // Client-side ticks do nothing.
        if (!(level instanceof ServerLevel slevel)) return;
        boolean lit = state.m_61143_(SuppressionFieldBlock.LIT);
        // With no fuel the block is unlit once, with a sound on the lit-to-unlit transition only,
        // and no further work happens. Fuel is decremented only when positive, so it never goes
        // below zero.
        if (be.fuel <= 0) {
            if (lit) {
                slevel.m_46597_(pos, state.m_61124_(SuppressionFieldBlock.LIT, false));
                slevel.m_5594_(null, pos, SoundEvents.f_11824_, SoundSource.BLOCKS, 0.8f, 0.8f);
            }
            return;
        }

        // The decrement happens before the modulo checks below, so the tick that reaches 0 still
        // passes every check and runs the player top-up, ring and sound one last time.
        be.fuel--;
        // Persists only every 100 ticks to limit saves, so a reload can restore up to 99 extra
        // ticks of fuel.
        if (be.fuel % 100 == 0) be.m_6596_();

        if (!lit) slevel.m_46597_(pos, state.m_61124_(SuppressionFieldBlock.LIT, true));
        // Once a second, top up the deamp timer of every non-creative, non-spectator
        // player in this level within RADIUS.
        if (be.fuel % 20 == 0) {
            for (ServerPlayer p : slevel.m_6907_()) {
                if (p.m_7500_() || p.m_5833_()) continue;
                // Squared comparison avoids a square root: 50 × 50 = 2500.
                if (p.m_20183_().m_123331_(pos) > RADIUS * RADIUS) continue;
                // A missing objective or any lookup error reads as 0.
                int cur = sc(p, "un_origin.deamp_timer");
                // Scores of 45 or more are left alone. Lower scores are raised to 45, and the
                // action-bar message appears only when the score was 0 or below, meaning the
                // player was not already suppressed.
                if (cur < 45) {
                    if (cur <= 0) p.m_5661_(Component.m_237113_("\u00a78Your aura is being suppressed..."), true);
                    setSc(p, "un_origin.deamp_timer", 45);
                }
            }
        }

        // Dust ring and an occasional ambient sound
        if (be.fuel % 40 == 0) {
            for (int i = 0; i < 12; i++) {
                // Twelve points 30 degrees apart on a circle of radius 1.2, centred on the block
                // and 1.15 above its base.
                double a = Math.PI * 2 * i / 12;
                slevel.m_8767_(new DustParticleOptions(FIELD_DUST, 0.7f),
                        pos.m_123341_() + 0.5 + Math.cos(a) * 1.2, pos.m_123342_() + 1.15, pos.m_123343_() + 0.5 + Math.sin(a) * 1.2,
                        1, 0.02, 0.05, 0.02, 0);
            }
        }
        // Every 200 ticks, so with 3600 fuel the sound plays 18 times.
        if (be.fuel % 200 == 0) {
            slevel.m_5594_(null, pos, SoundEvents.f_11737_, SoundSource.BLOCKS, 0.35f, 0.55f);
        }
    }

    /**
     * Returns 0 when the objective does not exist or when anything throws, so callers treat that
     * the same as an expired timer.
     */
    private static int sc(ServerPlayer p, String obj) {
        try { ServerScoreboard s = p.f_8924_.m_129896_(); Objective o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_(); } catch (Exception e) { return 0; }
    }
    /**
     * Silently does nothing when the objective is missing or the write fails.
     */
    private static void setSc(ServerPlayer p, String obj, int v) {
        try { ServerScoreboard s = p.f_8924_.m_129896_(); Objective o = s.m_83477_(obj);
            if (o == null) return; s.m_83471_(p.m_7755_().getString(), o).m_83402_(v); } catch (Exception e) { }
    }
}
