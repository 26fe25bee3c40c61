// Stand-in for Forge's ForgeGui: only the members un_origin calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

/** The in-game HUD that draws the registered overlays. */
public class ForgeGui {
    private final Minecraft minecraft;

    public ForgeGui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getFont */
    public Font m_93082_() {
        return minecraft.f_91062_;
    }
}
