// Stand-in for Minecraft's SoundEvents: only the members un_origin calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

// Each sound is a plain SoundEvent whose id is minecraft:<field name>; sounds are only counted.
public class SoundEvents {
    public static final SoundEvent f_11668_ = of("f_11668_");
    public static final SoundEvent f_11669_ = of("f_11669_");
    public static final SoundEvent f_11671_ = of("f_11671_");
    public static final SoundEvent f_11678_ = of("f_11678_");
    public static final SoundEvent f_11685_ = of("f_11685_");
    public static final Holder<SoundEvent> f_11689_ = Holder.m_205709_(of("f_11689_"));
    public static final SoundEvent f_11701_ = of("f_11701_");
    public static final SoundEvent f_11704_ = of("f_11704_");
    public static final SoundEvent f_11705_ = of("f_11705_");
    public static final SoundEvent f_11726_ = of("f_11726_");
    public static final SoundEvent f_11736_ = of("f_11736_");
    public static final SoundEvent f_11737_ = of("f_11737_");
    public static final SoundEvent f_11738_ = of("f_11738_");
    public static final SoundEvent f_11739_ = of("f_11739_");
    public static final SoundEvent f_11767_ = of("f_11767_");
    public static final SoundEvent f_11770_ = of("f_11770_");
    public static final SoundEvent f_11772_ = of("f_11772_");
    public static final SoundEvent f_11824_ = of("f_11824_");
    public static final SoundEvent f_11852_ = of("f_11852_");
    public static final SoundEvent f_11871_ = of("f_11871_");
    public static final SoundEvent f_11874_ = of("f_11874_");
    public static final SoundEvent f_11886_ = of("f_11886_");
    public static final SoundEvent f_11887_ = of("f_11887_");
    public static final SoundEvent f_11893_ = of("f_11893_");
    public static final SoundEvent f_11907_ = of("f_11907_");
    public static final SoundEvent f_11913_ = of("f_11913_");
    public static final SoundEvent f_11922_ = of("f_11922_");
    public static final SoundEvent f_11928_ = of("f_11928_");
    public static final SoundEvent f_11932_ = of("f_11932_");
    public static final SoundEvent f_11937_ = of("f_11937_");
    public static final SoundEvent f_11968_ = of("f_11968_");
    public static final SoundEvent f_11983_ = of("f_11983_");
    public static final SoundEvent f_11985_ = of("f_11985_");
    public static final SoundEvent f_12008_ = of("f_12008_");
    public static final SoundEvent f_12057_ = of("f_12057_");
    public static final SoundEvent f_12089_ = of("f_12089_");
    public static final SoundEvent f_12090_ = of("f_12090_");
    public static final SoundEvent f_12199_ = of("f_12199_");
    public static final SoundEvent f_12275_ = of("f_12275_");
    public static final SoundEvent f_12313_ = of("f_12313_");
    public static final SoundEvent f_12314_ = of("f_12314_");
    public static final SoundEvent f_12316_ = of("f_12316_");
    public static final SoundEvent f_12317_ = of("f_12317_");
    public static final SoundEvent f_12318_ = of("f_12318_");
    public static final SoundEvent f_12346_ = of("f_12346_");
    public static final Holder<SoundEvent> f_12355_ = Holder.m_205709_(of("f_12355_"));
    public static final SoundEvent f_12363_ = of("f_12363_");
    public static final SoundEvent f_12376_ = of("f_12376_");
    public static final SoundEvent f_12404_ = of("f_12404_");
    public static final SoundEvent f_12432_ = of("f_12432_");
    public static final SoundEvent f_12435_ = of("f_12435_");
    public static final SoundEvent f_12442_ = of("f_12442_");
    public static final SoundEvent f_12456_ = of("f_12456_");
    public static final SoundEvent f_12504_ = of("f_12504_");
    public static final SoundEvent f_12512_ = of("f_12512_");
    public static final SoundEvent f_12513_ = of("f_12513_");
    public static final SoundEvent f_12521_ = of("f_12521_");
    public static final SoundEvent f_12630_ = of("f_12630_");
    public static final SoundEvent f_144050_ = of("f_144050_");
    public static final SoundEvent f_144073_ = of("f_144073_");
    public static final SoundEvent f_144108_ = of("f_144108_");
    public static final SoundEvent f_144126_ = of("f_144126_");
    public static final SoundEvent f_144187_ = of("f_144187_");
    public static final SoundEvent f_144190_ = of("f_144190_");
    public static final SoundEvent f_144200_ = of("f_144200_");
    public static final SoundEvent f_144205_ = of("f_144205_");
    public static final SoundEvent f_144206_ = of("f_144206_");
    public static final SoundEvent f_144242_ = of("f_144242_");
    public static final SoundEvent f_144243_ = of("f_144243_");
    public static final SoundEvent f_144245_ = of("f_144245_");
    public static final SoundEvent f_215697_ = of("f_215697_");
    public static final SoundEvent f_215698_ = of("f_215698_");
    public static final SoundEvent f_215699_ = of("f_215699_");
    public static final SoundEvent f_215762_ = of("f_215762_");
    public static final SoundEvent f_215769_ = of("f_215769_");
    public static final SoundEvent f_215771_ = of("f_215771_");
    public static final SoundEvent f_215772_ = of("f_215772_");
    public static final SoundEvent f_276532_ = of("f_276532_");

    private static SoundEvent of(String name) {
        // The path is the field name, not the game's dotted sound name, so ids here match none of
        // Minecraft's sound ids.
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
