package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** JOBS.md E3-14, E3-15: ProjectileImpactEvents' guard deflection, ice lance and water surge. */
class E3ImpactTest extends E3Jobs {

    @Test
    void e3_14GuardDeflects() {
        freshAura();
        run("/kill @e[type=minecraft:arrow] ; {P arachnid} ; +ar_guard_on ; /summon minecraft:arrow 0 65 3 {Motion:[0.0,0.0,-1.0]} ; w1");
        Entity arrow = first("minecraft:arrow");
        assertTrue(arrow.m_19880_().contains("un_origin_deflected"));
        // Arachnid's own guard turns it 2.5 out, at half speed, before any impact.
        assertEquals(0.495, arrow.m_20184_().f_82481_, 0.001);
        assertEquals(20f, player("Dev").m_21223_(), 0.01);
        run("-ar_guard_on ; /kill @e[type=minecraft:arrow]");
    }

    @Test
    void fastProjectileDeflectedOnImpact() {
        freshAura();
        // Too fast for the legs' 2.5-block reach: the impact itself is turned, at 60%, and claimed.
        run("/kill @e[type=minecraft:arrow] ; {P arachnid} ; +ar_guard_on ; /summon minecraft:arrow 0 65 12 {Motion:[0.0,0.0,-6.0]} ; w2");
        Entity arrow = first("minecraft:arrow");
        assertTrue(arrow.m_19880_().contains("un_origin_deflected"));
        assertSame(player("Dev"), ((net.minecraft.world.entity.projectile.Projectile) arrow).m_19749_());
        assertEquals(20f, player("Dev").m_21223_(), 0.01);
        run("-ar_guard_on ; /kill @e[type=minecraft:arrow]");
    }

    @Test
    void e3_15IceLanceAndWaterSurge() {
        fresh();
        run("{S hydrofreeze} ; {Z} ; key un_origin:hydrofreeze ice_lance ; w3");
        assertEquals(80, zombie().m_21124_(MobEffects.f_19597_).m_19557_() + 1, 1);   // Slowness 4 s
        // Without a cooldown the key toggles: off, then on again fires, at the ground a block ahead.
        run("/kill @e[type=minecraft:zombie] ; look 0 60 ; key un_origin:hydrofreeze ice_lance ; w1 ; key un_origin:hydrofreeze ice_lance ; w3");
        long snow = java.util.stream.IntStream.rangeClosed(-3, 3).boxed().flatMap(x -> java.util.stream.IntStream.rangeClosed(-3, 4)
                .mapToObj(z -> new net.minecraft.core.BlockPos(x, 64, z))).filter(p -> player("Dev").m_9236_().m_8055_(p).m_60713_(Blocks.f_50125_)).count();
        assertTrue(snow > 0, "snow piles");
        run("key un_origin:hydrofreeze water_surge ; w3");
        assertTrue(player("Dev").m_21023_(MobEffects.f_19597_));   // the puddle slows
    }
}
