/*
 * Holds training state in static fields that TrainingScreen reads on every draw; update overwrites
 * all of them together.
 */
package com.fenveto.unorigin.client;

/** Client mirror of a player's training allocation. */
public class TrainingClientCache {
    public static int abilityPts = 0, statPts = 0;
    public static final int[] alloc    = new int[5];
    public static final int[] tenths   = new int[5];
    /** unlocks[0/1/2] = slots 2/3/4 unlocked (1) or not (0). */
    public static final int[] unlocks  = new int[3];

    /**
     * Copies exactly five entries of al and te and three of un. Shorter arrays make arraycopy
     * throw, and extra entries are ignored.
     */
    public static void update(int a, int s, int[] al, int[] te, int[] un) {
        abilityPts = a; statPts = s;
        System.arraycopy(al, 0, alloc,    0, 5);
        System.arraycopy(te, 0, tenths,   0, 5);
        System.arraycopy(un, 0, unlocks,  0, 3);
    }
}
