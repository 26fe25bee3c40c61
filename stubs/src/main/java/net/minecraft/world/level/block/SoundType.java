// Stand-in for Minecraft's SoundType: only the members un_origin calls.
package net.minecraft.world.level.block;

/** A block's sound set, by name (sounds are only counted in the stand-in). */
public class SoundType {
    public static final SoundType f_56742_ = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType f_56743_ = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType f_56744_ = new SoundType("glass", 1.0F, 1.0F);

    private final String name;
    public final float f_56727_, f_56728_;

    public SoundType(String name, float volume, float pitch) { this.name = name; f_56727_ = volume; f_56728_ = pitch; }

    @Override public String toString() { return name; }
}
