// Stand-in for Minecraft's ClientLevel: only the members un_origin calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

/** The client's level; made over the server's level it shows the same blocks, entities, scores and time. */
public class ClientLevel extends Level {
    private final Level world;
    private final Scoreboard scoreboard;

    public ClientLevel() {
        super(true);
        world = null;
        scoreboard = new Scoreboard();
    }

    public ClientLevel(Level world) {
        super(true, world);
        this.world = world;
        this.scoreboard = world.m_6188_();
    }

    @Override public Scoreboard m_6188_() { return scoreboard; }
    @Override public long m_46467_() { return world == null ? gameTime : world.m_46467_(); }
    @Override public long m_46468_() { return world == null ? dayTime : world.m_46468_(); }
}
