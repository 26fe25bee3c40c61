// Stand-in for Minecraft's FoodData: only the members un_origin calls (reached through Player.m_36324_).
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int m_38702_() { return foodLevel; }
    public void m_38705_(int level) { foodLevel = Math.max(0, Math.min(20, level)); }
}
