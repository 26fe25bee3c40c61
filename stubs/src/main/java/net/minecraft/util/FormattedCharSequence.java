// Stand-in for Minecraft's FormattedCharSequence: only the members un_origin calls.
package net.minecraft.util;

public interface FormattedCharSequence {}
