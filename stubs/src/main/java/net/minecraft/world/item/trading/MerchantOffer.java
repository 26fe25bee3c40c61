// Stand-in for Minecraft's MerchantOffer: only the members un_origin calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack cost;
    private final ItemStack result;
    /**
     * Only the limit is kept, with no use count, so an offer here never runs out.
     */
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemStack cost, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.cost = cost;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    /** getBaseCostA */
    public ItemStack m_45352_() { return cost; }
    /** getResult */
    public ItemStack m_45368_() { return result; }
    /** getMaxUses */
    public int m_45373_() { return maxUses; }
    /** getXp */
    public int m_45379_() { return xp; }
    /** getPriceMultiplier */
    public float m_45378_() { return priceMultiplier; }
}
