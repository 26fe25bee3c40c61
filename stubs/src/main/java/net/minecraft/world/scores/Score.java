// Stand-in for Minecraft's Score: only the members un_origin calls.
package net.minecraft.world.scores;

public class Score {
    private final Scoreboard scoreboard;
    private final Objective objective;
    private final String owner;
    private int score;

    public Score(Scoreboard scoreboard, Objective objective, String owner) {
        this.scoreboard = scoreboard;
        this.objective = objective;
        this.owner = owner;
    }

    public int m_83400_() { return score; }

    /**
     * Only stores the value, while Minecraft's Score also tells its Scoreboard of the change.
     */
    public void m_83402_(int value) { score = value; }

    public void m_83393_(int amount) { score += amount; }

    @Override public String toString() { return owner + " " + objective + "=" + score; }
}
