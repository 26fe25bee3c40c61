// Stand-in for Minecraft's Minecraft: only the members un_origin calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;

/** The client: its player, level, open screen and the managers the mod reaches through it. */
public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer f_91074_;  // player
    public ClientLevel f_91073_;  // level
    public Screen f_91080_;       // screen
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public float partialTick;

    /** getInstance */
    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** getWindow */
    public Window m_91268_() { return window; }

    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }

    /** getMusicManager */
    public MusicManager m_91397_() { return musicManager; }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    /** isPaused: a pause screen is open (single player) */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }

    public float getPartialTick() { return partialTick; }

    /** setScreen: opens (and initialises) the screen, or closes it with null */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6574_(this, window.m_85445_(), window.m_85446_());
    }
}
