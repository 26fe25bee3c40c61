// Stand-in for Minecraft's ClientLevel: only the members un_origin calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends net.minecraft.world.level.Level {
    private final Scoreboard scoreboard = new Scoreboard();

    public ClientLevel() { super(true); }

    @Override public Scoreboard m_6188_() { return scoreboard; }
}
