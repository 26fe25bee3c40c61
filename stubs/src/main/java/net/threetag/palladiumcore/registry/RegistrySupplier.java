// Stand-in for PalladiumCore's RegistrySupplier: only the members un_origin calls.
package net.threetag.palladiumcore.registry;

public class RegistrySupplier<T> implements java.util.function.Supplier<T> {
    T value;

    public T get() {
        return value;
    }
}
