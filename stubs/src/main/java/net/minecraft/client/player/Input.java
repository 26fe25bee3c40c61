// Stand-in for Minecraft's Input: only the members un_origin calls.
package net.minecraft.client.player;

/** The movement keys of the local player as impulses (-1..1). */
public class Input {
    public float f_108566_; // leftImpulse
    public float f_108567_; // forwardImpulse
}
