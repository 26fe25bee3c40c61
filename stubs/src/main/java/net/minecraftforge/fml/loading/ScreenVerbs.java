// Stand-in for the client's screens as console lines: inventory, powers, screen, press, type, close, render.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.threetag.palladium.client.screen.power.PowersScreen;

public class ScreenVerbs {
    static void run(Console console, String verb, String rest) {
        Minecraft mc = console.client.mc;
        // The player sees a drawn frame before reading or clicking a screen (drawing may lay widgets out).
        if (mc.f_91080_ != null && (verb.equals("screen") || verb.equals("press"))) frame(console);
        switch (verb) {
            case "inventory" -> mc.m_91152_(new InventoryScreen(mc.f_91074_));
            case "powers" -> mc.m_91152_(new PowersScreen());
            case "screen" -> list(mc.f_91080_);
            case "press" -> press(open(mc), rest);
            // Each character reaches the screen only as a typed character, with none of the key
            // press and release events that a real keyboard sends around it.
            case "type" -> { for (char c : rest.toCharArray()) open(mc).m_5534_(c, 0); }
            case "close" -> open(mc).m_7379_();
            default -> render(console, rest);
        }
    }

    private static Screen open(Minecraft mc) {
        if (mc.f_91080_ == null) throw new IllegalStateException("no screen is open");
        return mc.f_91080_;
    }

    /** Prints the open screen's title and its visible widgets (label, kind, position). */
    private static void list(Screen screen) {
        if (screen == null) { System.out.println("* no screen"); return; }
        System.out.println("* screen " + screen.getClass().getSimpleName() + " \"" + screen.m_96636_().getString() + "\"");
        if (screen instanceof PowersScreen ps) ps.tabs.forEach(t -> System.out.println("*   power tab " + t.getHolder().getPower().getId()));
        for (GuiEventListener child : screen.m_6702_()) {
            if (!(child instanceof AbstractWidget w)) { System.out.println("*   " + child.getClass().getSimpleName()); continue; }
            if (!w.f_93624_) continue;
            String text = w instanceof EditBox box ? " = \"" + box.m_94155_() + "\"" : "";
            System.out.println("*   [" + label(w) + "] " + w.getClass().getSimpleName() + " at " + w.m_252754_() + "," + w.m_252907_()
                    + text + (w.f_93623_ ? "" : " (inactive)"));
        }
    }

    private static String label(AbstractWidget w) {
        return w.m_6035_().getString().replaceAll("\u00a7.", "");
    }

    /** Clicks the visible widget with this label (the first exact, else the only one containing it): press and release. */
    private static void press(Screen screen, String name) {
        List<AbstractWidget> exact = new ArrayList<>(), partial = new ArrayList<>();
        for (GuiEventListener child : screen.m_6702_()) {
            if (!(child instanceof AbstractWidget w) || !w.f_93624_) continue;
            String l = label(w).trim();
            if (l.equalsIgnoreCase(name)) exact.add(w);
            else if (l.toLowerCase().contains(name.toLowerCase())) partial.add(w);
        }
        // several with the very label (a column of + buttons): the first listed, as the eye reads them
        List<AbstractWidget> found = exact.isEmpty() ? partial : exact.subList(0, 1);
        if (found.size() != 1) throw new IllegalArgumentException((found.isEmpty() ? "No" : "More than one") + " widget labelled " + name);
        double x = found.get(0).m_252754_() + 1, y = found.get(0).m_252907_() + 1;
        // The press goes straight to the screen, one pixel in from the widget's top-left corner,
        // without the Forge Pre event for a pressed button; only the release below posts one.
        screen.m_6375_(x, y, 0);
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, 0))) screen.m_6348_(x, y, 0);
    }

    private static ClientRunner.Frame frame(Console console) {
        Minecraft mc = console.client.mc;
        return console.client.render(mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
    }

    /** 'render [file.png]': draws one frame for the current player and says what it holds. */
    private static void render(Console console, String file) {
        Minecraft mc = console.client.mc;
        ClientRunner.Frame frame = frame(console);
        if (!file.isEmpty()) {
            try {
                ImageIO.write(frame.graphics.image, "png", new File(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        List<String> names = new ArrayList<>();
        frame.entities.forEach(e -> names.add(e.m_7755_().getString()));
        System.out.println("* render " + (file.isEmpty() ? "" : file + " ") + frame.graphics.image.getWidth() + "x" + frame.graphics.image.getHeight()
                + (mc.f_91080_ == null ? "" : ", screen " + mc.f_91080_.getClass().getSimpleName())
                + ", entities " + names + " (" + frame.vertices + " vertices)" + (frame.fov == 1.0f ? "" : ", fov x" + frame.fov));
        if (!frame.graphics.texts.isEmpty()) System.out.println("*   text: " + String.join(" | ", frame.graphics.texts));
    }
}
