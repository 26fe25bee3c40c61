// Stand-in for Forge's RegisterGuiOverlaysEvent: only the members un_origin calls.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.fml.ModLoadingContext;

/** Adds overlays to the HUD's map; the order list says which draws first. Ids take the active mod's namespace. */
public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {
    private final Map<ResourceLocation, IGuiOverlay> overlays;
    private final List<ResourceLocation> order;

    public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> order) {
        this.overlays = overlays;
        this.order = order;
    }

    public void registerBelowAll(String id, IGuiOverlay overlay) {
        order.add(0, put(id, overlay));
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        order.add(put(id, overlay));
    }

    private ResourceLocation put(String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        if (overlays.putIfAbsent(key, overlay) != null) throw new IllegalStateException("Overlay already registered: " + key);
        return key;
    }
}
