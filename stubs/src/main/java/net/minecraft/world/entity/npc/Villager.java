// Stand-in for Minecraft's Villager: only the members un_origin calls.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends PathfinderMob {
    private final List<MerchantOffer> offers = new ArrayList<>();
    private VillagerData villagerData = new VillagerData(VillagerProfession.f_35585_, 1);
    private int villagerXp;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /**
     * Returned as is, so the list stays empty after a profession change, whereas Minecraft
     * rebuilds trades when offers are missing.
     */
    public List<MerchantOffer> m_6616_() { return offers; }
    public VillagerData m_7141_() { return villagerData; }
    /** A new profession drops the offers, as the game does. */
    public void m_34375_(VillagerData data) {
        if (data.m_35571_() != villagerData.m_35571_()) offers.clear();
        villagerData = data;
    }
    public void m_35546_(int xp) { villagerXp = xp; }
    public int m_7809_() { return villagerXp; }
}
