// Stand-in for Minecraft's MerchantOffer: only the members un_origin calls.
package net.minecraft.world.item.trading;

public class MerchantOffer {}
