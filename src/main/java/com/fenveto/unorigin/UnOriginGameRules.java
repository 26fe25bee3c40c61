/*
 * Declares the boolean game rule unOriginPoweredMobs in the SPAWNING category, default true,
 * created when init loads the class.
 */
package com.fenveto.unorigin;

import net.minecraft.world.level.GameRules;

public class UnOriginGameRules {

    public static final GameRules.Key<GameRules.BooleanValue> POWERED_MOBS = GameRules.m_46189_(
            "unOriginPoweredMobs", GameRules.Category.SPAWNING, GameRules.BooleanValue.m_46250_(true));

    public static void init() {}
}
