// Stand-in for Minecraft's Stats: only the members un_origin calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public class Stats {
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>("custom");
    public static final ResourceLocation f_144255_ = new ResourceLocation("minecraft", "play_time");
}
