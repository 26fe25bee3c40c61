// Stand-in for Forge's FMLJavaModLoadingContext: only the members un_origin calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final IEventBus modEventBus = new EventBus();

    /** The loader makes one per mod before constructing it; it becomes the active context. */
    public FMLJavaModLoadingContext(String modId) {
        current = this;
        ModLoadingContext.get().setActiveModId(modId);
    }

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
