// Stand-in for Minecraft's MapColor: only the members un_origin calls.
package net.minecraft.world.level.material;

/** A map colour: its index and RGB value. */
public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0x000000);
    public static final MapColor f_283832_ = new MapColor(5, 0xA7A7A7);
    public static final MapColor f_283927_ = new MapColor(16, 0x7F3FB2);
    public static final MapColor f_283743_ = new MapColor(6, 0x007C00);
    public static final MapColor f_283818_ = new MapColor(24, 0x4C7F99);
    public static final MapColor f_283906_ = new MapColor(11, 0x4C4C4C);

    public final int f_283805_;
    public final int f_283871_;

    public MapColor(int id, int col) { f_283805_ = id; f_283871_ = col; }
}
