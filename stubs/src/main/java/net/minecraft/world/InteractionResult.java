// Stand-in for Minecraft's InteractionResult: only the members un_origin calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    /** consumesAction: true for SUCCESS and CONSUME. */
    public boolean m_19077_() { return this == SUCCESS || this == CONSUME; }
}
