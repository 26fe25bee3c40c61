// Stand-in for Mojang's Window: only the members un_origin calls.
package com.mojang.blaze3d.platform;

/** The game window; only its GUI-scaled size. */
public class Window {
    public int guiScaledWidth = 427, guiScaledHeight = 240;

    /** getGuiScaledWidth */
    public int m_85445_() { return guiScaledWidth; }

    /** getGuiScaledHeight */
    public int m_85446_() { return guiScaledHeight; }
}
