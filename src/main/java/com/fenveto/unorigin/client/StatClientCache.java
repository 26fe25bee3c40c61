package com.fenveto.unorigin.client;

/**
 * Client-side cache for per-player stat data.
 *
 * copyStats: per-Copy individual stat levels, indexed [powerSlot][statIndex]
 */
public class StatClientCache {

    // Player's own potential per stat
    public static int potPower    = 0;
    public static int potSpeed    = 0;
    public static int potTrick    = 0;
    public static int potRecovery = 0;
    public static int potDefense  = 0;
    public static int powerLevel  = 0;
    /**
     * Only set() turns this on; the other setters leave it unchanged.
     */
    public static boolean hasData = false;

    // HUD state (mode, aura, auraMax).
    public static int hudMode = 0;
    public static int aura    = 0;
    public static int auraMax = 0;

    // Origin base stats
    public static int[] baseStats = {0, 0, 0, 0, 0}; // 0=power 1=speed 2=trick 3=recovery 4=defense

    // Per-Copy stat levels: copyStats[powerSlot][statIndex]
    public static int[][] copyStats = new int[45][5];

    // Momentum stacks
    public static int momentum = 0;

    // Per-stat multipliers (percent, indexed
    // 0=power 1=speed 2=trick 3=recovery 4=defense).
    public static int[] mult = {100, 100, 100, 100, 100};

    public static void setMult(int power, int speed, int trick, int recovery, int defense) {
        mult[0] = power; mult[1] = speed; mult[2] = trick; mult[3] = recovery; mult[4] = defense;
    }

    public static void set(int power, int speed, int trick, int recovery, int defense, int level) {
        potPower = power; potSpeed = speed; potTrick = trick;
        potRecovery = recovery; potDefense = defense;
        powerLevel = level; hasData = true;
    }

    public static void setHud(int mode, int auraValue, int auraMaxValue) {
        hudMode = mode; aura = auraValue; auraMax = auraMaxValue;
    }

    public static void setBase(int power, int speed, int trick, int recovery, int defense) {
        baseStats[0] = power; baseStats[1] = speed; baseStats[2] = trick;
        baseStats[3] = recovery; baseStats[4] = defense;
    }

    public static void setCopyStat(int powerSlot, int statIndex, int value) {
        // An out-of-range slot or stat index is ignored without any error.
        if (powerSlot >= 0 && powerSlot < copyStats.length && statIndex >= 0 && statIndex < 5) {
            copyStats[powerSlot][statIndex] = value;
        }
    }

    public static int stat(int index) {
        return switch (index) {
            case 0 -> potPower; case 1 -> potSpeed; case 2 -> potTrick;
            case 3 -> potRecovery; case 4 -> potDefense;
            // An unknown index reads as 0, the same value as before any data arrives.
            default -> 0;
        };
    }
}
