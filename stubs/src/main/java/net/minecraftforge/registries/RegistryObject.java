// Stand-in for Forge's RegistryObject: only the members un_origin calls.
package net.minecraftforge.registries;

public class RegistryObject<T> implements java.util.function.Supplier<T> {
    T value;

    public T get() {
        return value;
    }
}
