// Stand-in for PalladiumCore's DeferredRegister: only the members un_origin calls.
package net.threetag.palladiumcore.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class DeferredRegister<T> {
    /** Registers submitted by register(), in order; the loader fills them when it posts the registry events. */
    public static final List<DeferredRegister<?>> SUBMITTED = new ArrayList<>();

    private final String modId;
    private final PalladiumRegistry<T> registry;
    private final List<RegistrySupplier<? extends T>> entries = new ArrayList<>();

    private DeferredRegister(String modId, PalladiumRegistry<T> registry) {
        this.modId = modId;
        this.registry = registry;
    }

    public static <T> DeferredRegister<T> create(String modId, PalladiumRegistry<T> registry) {
        return new DeferredRegister<>(modId, registry);
    }

    public <R extends T> RegistrySupplier<R> register(String name, Supplier<R> supplier) {
        RegistrySupplier<R> entry = new RegistrySupplier<>(new ResourceLocation(modId, name), supplier);
        entries.add(entry);
        return entry;
    }

    public void register() {
        if (!SUBMITTED.contains(this)) SUBMITTED.add(this);
    }

    public List<RegistrySupplier<? extends T>> getEntries() {
        return entries;
    }

    /** Fills every submitted register, in submission order (the loader's registry phase; repeating is harmless). */
    public static void fillAll() {
        for (DeferredRegister<?> register : new ArrayList<>(SUBMITTED)) register.fill();
    }

    /** Creates every entry in order and puts it in the registry. */
    public void fill() {
        for (RegistrySupplier<? extends T> entry : entries) {
            registry.register(entry.getId(), entry.fill());
        }
    }
}
